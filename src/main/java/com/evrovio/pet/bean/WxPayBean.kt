/*
 * Pairs a code and a message with a nested Config value.
 */
package com.evrovio.pet.bean

data class WxPayBean(
    val code: Int,
    val message: String,
    val config: Config
)
