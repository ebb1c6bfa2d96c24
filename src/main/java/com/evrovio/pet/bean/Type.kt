/*
 * Holds an id and a name, and value equality comes from the data class.
 */
package com.evrovio.pet.bean

data class Type(
    val id: Int,
    val name: String
)
