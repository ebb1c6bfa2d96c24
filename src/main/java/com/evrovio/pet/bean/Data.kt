/*
 * Holds one record's id, creation time, origin, target, pet type, integer type and self flag.
 */
package com.evrovio.pet.bean

data class Data(
    val created_at: String,
    val id: Long,
    val is_self: Boolean,
    val origin: String,
    val pet_type: String,
    val target: String,
    val type: Int
)
