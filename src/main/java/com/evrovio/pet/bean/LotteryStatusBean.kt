/*
 * Holds an integer code and the is_draw flag; the backticks only quote that property name.
 */
package com.evrovio.pet.bean

data class LotteryStatusBean(
    val code: Int,
    val `is_draw`: Boolean
)
