/*
 * Pairs an integer code with a list of Prize items.
 */
package com.evrovio.pet.bean

data class LotteryListBean(
    val code: Int,
    val prizes: List<Prize>
)
