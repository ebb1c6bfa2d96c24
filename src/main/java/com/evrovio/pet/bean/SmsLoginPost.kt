/*
 * Carries a mobile string and a code string together as one value.
 */
package com.evrovio.pet.bean

data class SmsLoginPost(
    val mobile: String,
    val code: String
)
