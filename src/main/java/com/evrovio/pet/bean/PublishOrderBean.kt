/*
 * Immutable value combining an integer code, a message and a Long order id.
 */
package com.evrovio.pet.bean

data class PublishOrderBean(val code: Int, val message: String, val order_id: Long)
