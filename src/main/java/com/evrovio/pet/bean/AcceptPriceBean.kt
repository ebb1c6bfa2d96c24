package com.evrovio.pet.bean

/**
 * 描述：接受报价bean
 *
 */

data class AcceptPriceBean(
    val code: Int,
    val message: String,
    val order_id: Long,
    val offer_id: Long
)
