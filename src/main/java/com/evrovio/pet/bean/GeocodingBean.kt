/*
 * Immutable value pairing an integer code with province, city and area strings.
 */
package com.evrovio.pet.bean

data class GeocodingBean(
    val area: String,
    val city: String,
    val code: Int,
    val province: String
)
