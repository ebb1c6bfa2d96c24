/*
 * Receives the WeChat SDK's callback intent and relays it. handleIntent dispatches to onReq or
 * onResp, and only pay responses are passed to WxpayUtil.
 */
package com.evrovio.pet.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evrovio.pet.utils.WxpayUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/** WeChat opens this screen with the pay result; it hands the result to WxpayUtil and closes. */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WxpayUtil.api is lateinit, so WxpayUtil.init must have run in this process first, or
        // this throws.
        WxpayUtil.api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent when the activity is reused.
        setIntent(intent)
        WxpayUtil.api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is PayResp) WxpayUtil.onResp(resp)
        // Finishes for every response, not only pay responses, so this screen never stays open.
        finish()
    }
}
