/*
 * Holds a user's avatar, Long id, mobile and name as one read-only record.
 */
package com.evrovio.pet.bean

data class User(
        val avatar: String,
        val id: Long,
        val mobile: String,
        val name: String
)
