/*
 * Pairs an integer code with a single PrizeResult, and neither field accepts null.
 */
package com.evrovio.pet.bean

data class StartLotteryBean(val code: Int, val prize: PrizeResult)
