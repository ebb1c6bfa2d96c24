/*
 * Pairs an integer code with the Version record that it carries.
 */
package com.evrovio.pet.bean

data class UpdateBean(
        val code: Int,
        val version: Version
)
