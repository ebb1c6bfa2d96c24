/*
 * Mutable comment data: a satisfaction value, a star count, text content and the Long order id.
 */
package com.evrovio.pet.bean

data class PublishCommentPost(

    var is_satisfied: Int,
    var star: Int,
    var content: String,
    var order_id: Long
)
