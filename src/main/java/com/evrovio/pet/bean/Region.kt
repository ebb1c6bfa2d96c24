/*
 * Names a region by Long id and holds its list of cities.
 */
package com.evrovio.pet.bean

data class Region(val cities: List<City>, val id: Long, val name: String)
