/*
 * Pairs an integer code with a list of Region items.
 */
package com.evrovio.pet.bean

data class LocationListBean(
    val code: Int,
    val regions: List<Region>
)
