/*
 * Immutable prize record with id, name, image, sign, creation time and loss flag.
 */
package com.evrovio.pet.bean

data class MyPrize(
    val created_at: String,
    val prize_id: Int,
    val prize_name: String,
    val sign: String,
    val prize_img: String,
    val is_lose: Boolean
)
