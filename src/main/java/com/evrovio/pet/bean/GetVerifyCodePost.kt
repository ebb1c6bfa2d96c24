/*
 * Immutable value carrying a single mobile string and no other field.
 */
package com.evrovio.pet.bean

data class GetVerifyCodePost(
    val mobile: String
)
