/*
 * Holds one prize with an integer id, an image string and a name.
 */
package com.evrovio.pet.bean

data class Prize(val id: Int, val img: String, val name: String)
