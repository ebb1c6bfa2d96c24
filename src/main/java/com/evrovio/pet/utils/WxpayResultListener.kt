/*
 * Receives the outcome of a WeChat payment that WxpayUtil started.
 */
package com.evrovio.pet.utils

import com.tencent.mm.opensdk.modelpay.PayResp

interface WxpayResultListener {
    fun notSupport()
    fun onCancel()
    fun payResult(payResp: PayResp)
    fun onError(errCode: Int)
}
