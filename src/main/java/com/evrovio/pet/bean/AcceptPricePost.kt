package com.evrovio.pet.bean

/**
 * 描述：接受订单post
 */
data class AcceptPricePost(
        val offer_id:Long
)
