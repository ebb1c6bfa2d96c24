/*
 * Immutable value holding a captcha string together with an integer code and a message.
 */
package com.evrovio.pet.bean

data class GetVerifyCodeBean(
    val captcha: String,
    val code: Int,
    val message: String
)
