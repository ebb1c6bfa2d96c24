/*
 * Immutable value wrapping one integer id and no other field.
 */
package com.evrovio.pet.bean

data class IdPost(
    val id: Int
)
