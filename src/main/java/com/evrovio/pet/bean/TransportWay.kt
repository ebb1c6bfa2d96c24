/*
 * Holds an id and a name that together describe one transport way.
 */
package com.evrovio.pet.bean

data class TransportWay(
    val id: Int,
    val name: String
)
