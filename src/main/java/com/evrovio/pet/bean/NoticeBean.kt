/*
 * Carries a status code and three waiting flags: offer, payment and valuation.
 */
package com.evrovio.pet.bean

data class NoticeBean(
    val code: Int,
    val wait_offer: Boolean,
    val wait_pay: Boolean,
    val wait_valuation: Boolean
)
