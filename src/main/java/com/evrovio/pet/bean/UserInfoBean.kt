package com.evrovio.pet.bean

/**
 * Groups an access token, a code, a message and a nested User into one value.
 */
data class UserInfoBean(
        val access_token: String,
        val code: Int,
        val user: User,
        val message: String
)
