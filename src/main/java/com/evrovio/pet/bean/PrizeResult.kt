/*
 * Holds a prize as only an id and a name, with no image field.
 */
package com.evrovio.pet.bean

data class PrizeResult(val id: Int, val name: String)
