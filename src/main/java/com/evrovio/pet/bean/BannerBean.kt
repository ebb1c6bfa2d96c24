/*
 * Pairs a list of Banner entries with an integer result code.
 */
package com.evrovio.pet.bean

data class BannerBean(
    val banners: List<Banner>,
    val code: Int
)
