/*
 * Callback pair for accepting or refusing a consent prompt.
 */
package com.evrovio.pet.dialog

interface TipsClickLisenter {
    //同意点击回调
    fun agree()
    //不同意直接关掉APP
    fun no()
}
