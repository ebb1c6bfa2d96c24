package com.evrovio.pet.utils

/** Holds the WeChat app id that WxpayUtil registers with. */
class PayBlock private constructor() {
    var wechatAppId = ""
        private set

    fun initWechatPay(appId: String) {
        wechatAppId = appId
    }

    companion object {
        private val instance = PayBlock()

        fun getInstance() = instance
    }
}
