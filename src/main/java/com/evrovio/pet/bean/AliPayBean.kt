/*
 * Carries an integer code plus info and message strings, all read-only.
 */
package com.evrovio.pet.bean

data class AliPayBean(
    val code: Int,
    val info: String,
    val message: String
)
