/*
 * Immutable order record whose id and offer_id are Long, while status and type are plain Int
 * values.
 */
package com.evrovio.pet.bean

data class MyOrder(
    val business_mobile: String,
    val created_at: String,
    val id: Long,
    val offer_id: Long,
    val origin: String,
    val sn: String,
    val status: Int,
    val target: String,
    val business_name: String,
    val business_praise: String,
    val type: Int
)
