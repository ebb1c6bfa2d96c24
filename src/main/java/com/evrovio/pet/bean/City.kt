/*
 * Groups a city's id and name with the list of its Area entries.
 */
package com.evrovio.pet.bean

data class City(
    val areas: List<Area>,
    val id: Long,
    val name: String
)
