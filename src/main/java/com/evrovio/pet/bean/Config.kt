/*
 * Holds seven string fields; `package` needs backticks because it is a Kotlin keyword.
 */
package com.evrovio.pet.bean

data class Config(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val noncestr: String,
    val timestamp: String,
    val `package`: String,
    val sign: String
)
