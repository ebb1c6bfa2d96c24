/*
 * Wraps a single order_id, held as a String although Order.id is a Long.
 */
package com.evrovio.pet.bean

data class OrderIdPost(
    val  order_id:String
)
