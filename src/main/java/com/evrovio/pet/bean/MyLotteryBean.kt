/*
 * Pairs an integer code with a single MyPrize value.
 */
package com.evrovio.pet.bean

data class MyLotteryBean(
    val code: Int,
    val prize: MyPrize
)
