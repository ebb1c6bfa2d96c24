/*
 * Pairs a numeric code with a non-null list of Type values.
 */
package com.evrovio.pet.bean

data class PetTypeBean(
    val  code:Int,
    val  types:List<Type>
)
