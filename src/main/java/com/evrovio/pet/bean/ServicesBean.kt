/*
 * Wraps an integer code together with a list of Service entries.
 */
package com.evrovio.pet.bean

data class ServicesBean(
        val code: Int,
        val services: List<Service>
)
