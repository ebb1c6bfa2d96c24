package com.evrovio.pet.bean

/**
 * Pairs an integer code with the list of MyOrder records it carries.
 */
data class MyOrderListBean(
    val code: Int,
    val orders: List<MyOrder>
)
