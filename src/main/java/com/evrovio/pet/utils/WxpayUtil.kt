package com.evrovio.pet.utils

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Sends a WeChat pay request; WeChat answers through wxapi.WXPayEntryActivity, which hands the
 * response to onResp and so to the listener of the last request.
 */
object WxpayUtil {
    lateinit var api: IWXAPI
    private var listener: WxpayResultListener? = null

    fun init(context: Context) {
        api = WXAPIFactory.createWXAPI(context.applicationContext, PayBlock.getInstance().wechatAppId, true)
        api.registerApp(PayBlock.getInstance().wechatAppId)
    }

    fun weixinPay(req: PayReq, resultListener: WxpayResultListener) {
        listener = resultListener
        if (!api.isWXAppInstalled) {
            resultListener.notSupport()
        } else if (!api.sendReq(req)) {
            resultListener.onError(BaseResp.ErrCode.ERR_SENT_FAILED)
        }
    }

    fun onResp(resp: PayResp) {
        val current = listener ?: return
        listener = null
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) current.onCancel() else current.payResult(resp)
    }
}
