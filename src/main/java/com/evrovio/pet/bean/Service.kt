/*
 * Holds a numeric id and a name; as a data class, two instances are equal when both fields match.
 */
package com.evrovio.pet.bean

data class Service(
        val id: Int,
        val name: String
)
