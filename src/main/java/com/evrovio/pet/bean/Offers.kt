/*
 * Immutable record of one business's offer, with contact details, rating and transport details.
 */
package com.evrovio.pet.bean

data class Offers(
    val business_mobile: String,
    val business_name: String,
    val business_praise: String,
    val business_star: Int,
    val id: Long,
    val money: String,
    val others: List<String>,
    val services: List<String>,
    val transport_time: String,
    val transport_ways: List<String>
)
