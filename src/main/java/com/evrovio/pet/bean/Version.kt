/*
 * Describes a version by its content, id, force flag, name, title and url.
 */
package com.evrovio.pet.bean

data class Version(
        val content: String,
        val id: Int,
        val is_force: Boolean,
        val name: String,
        val title: String,
        val url: String
)
