/*
 * Holds one banner's image string and name as read-only properties.
 */
package com.evrovio.pet.bean

data class Banner(
    val img: String,
    val name: String
)
