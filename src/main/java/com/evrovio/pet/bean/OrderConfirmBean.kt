/*
 * Wraps a numeric code, one OrderConfirmData payload and a message string.
 */
package com.evrovio.pet.bean

data class OrderConfirmBean(
val  code :Int,
val  data :OrderConfirmData,
val  message:String
)
