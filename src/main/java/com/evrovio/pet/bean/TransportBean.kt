/*
 * Wraps an integer code together with a list of TransportWay entries.
 */
package com.evrovio.pet.bean

data class TransportBean(
        val code: Int,
        val transport_ways: List<TransportWay>
)
