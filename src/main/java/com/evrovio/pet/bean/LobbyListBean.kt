/*
 * Pairs an integer code with a list of Data items.
 */
package com.evrovio.pet.bean

data class LobbyListBean(
    val code: Int,
    val data: List<Data>
)
