/*
 * Holds an area's numeric id and name, compared by value as a data class.
 */
package com.evrovio.pet.bean

data class Area(
    val id: Long,
    val name: String
)
