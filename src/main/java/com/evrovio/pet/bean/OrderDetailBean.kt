/*
 * Pairs a numeric code with exactly one non-null Order.
 */
package com.evrovio.pet.bean

data class OrderDetailBean (
    val  code:Int,
    val  order:Order
)
