/*
 * Shows a confirmed price quote for an order and takes the deposit through Alipay or WeChat Pay.
 * initView reads the offer id, order id and merchant phone from the launching intent and wires the
 * click listeners. onRequestData fetches the quote by offer id, fills the views and caches the
 * response in mOrderConfirmBean. Submit needs that cached quote and a chosen pay type before it
 * shows the loading dialog and asks the server for payment parameters by order id. Both payment
 * paths open PaySuccessActivity and finish on success, and the Alipay result travels from a worker
 * thread back to the main thread through mHandler.
 */
package com.evrovio.pet.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer

import com.alipay.sdk.app.PayTask
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.bean.OrderConfirmBean
import com.evrovio.pet.bean.OrderConfirmData
import com.evrovio.pet.bean.OrderIdPost
import com.evrovio.pet.bean.WxPayBean
import com.evrovio.pet.dialog.LoadingDialog
import com.evrovio.pet.utils.PayBlock
import com.evrovio.pet.utils.PayResult
import com.evrovio.pet.utils.ToastUtil
import com.evrovio.pet.utils.WxpayResultListener
import com.evrovio.pet.utils.WxpayUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp

import kotlinx.android.synthetic.main.activity_order_confirm.*

import org.json.JSONObject

class OrderConfirmActivity:BaseActivity() {

    /**
     * Shown when submit starts a payment request and dismissed as soon as either payment response
     * arrives.
     */
    lateinit var mLoadingDialog:LoadingDialog
    private var offer_id:Long = 0   //报价id
    private var order_id:Long = 0   //订单id
    private var mobile:String = ""  //商家电话
    /**
     * -1 means nothing is chosen yet, 1 is Alipay and 2 is WeChat Pay; the two option rows set it
     * and the submit handler reads it.
     */
    private var mPayType = -1   //支付方式
    /**
     * Stays null until a quote response with code 0 arrives, and submit refuses to pay while it is
     * null.
     */
    private var mOrderConfirmBean:OrderConfirmBean? = null

    override fun initView() {
        mLoadingDialog = LoadingDialog(this)

        // A missing extra leaves the id at 0, and that 0 is sent to the server as is.
        offer_id = intent.getLongExtra("offer_id",0)
        order_id = intent.getLongExtra("order_id",0)
        mobile = intent.getStringExtra("mobile") ?:""

        ll_contact.setOnClickListener {
            // With permission granted, an empty phone only shows a toast, while a number is
            // dialled at once by ACTION_CALL. Without permission this tap only requests it, with
            // request code 555.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                if (mobile.isEmpty()){
                    ToastUtil.showToast(this,"商家未提供联系方式")
                }else {
                    // 拨号：激活系统的拨号组件
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobile")) // 直接拨出电话，同时传递电话号码
                    startActivity(intent)
                }
            } else {
                // 申请权限
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 555)
            }
        }

        // Each option row swaps the two check icons so only one looks selected, and records the
        // choice in mPayType.
        rl_alipay.setOnClickListener {
            iv_alipay.setImageResource(R.mipmap.ic_pay_checked)
            iv_wechat_pay.setImageResource(R.mipmap.ic_pay_uncheck)
            mPayType = 1
        }

        rl_wechat_pay.setOnClickListener {
            iv_alipay.setImageResource(R.mipmap.ic_pay_uncheck)
            iv_wechat_pay.setImageResource(R.mipmap.ic_pay_checked)
            mPayType = 2
        }

        tv_submit.setOnClickListener {
            // Without a cached quote the tap starts the fetch again and asks the user to retry
            // later instead of paying.
            if (null == mOrderConfirmBean){
                onRequestData()
                ToastUtil.showToast(this,"尚未获取到报价信息，请稍后再试")
                return@setOnClickListener
            }

            if (mPayType == -1){
                ToastUtil.showToast(this,"请选择支付方式")
                return@setOnClickListener
            }

            if (!mLoadingDialog.isShowing){
                mLoadingDialog.show()
            }

            // mPayType can only be 1 or 2 here, because -1 returned above.
            when(mPayType){
                1 -> {
                    getAliPay()
                }
                2 -> {
                    getWeChatPay()
                }
            }
        }

        stv_title.setLeftImageViewClickListener {
            finish()
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onRequestData() {
        // Each call registers a new observer on the LiveData returned for this request, tied to
        // this activity's lifecycle. A null response or a nonzero code shows the server message
        // and leaves mOrderConfirmBean unchanged.
        evrovioPetViewModel.getPriceDetail(offer_id).observe(this, Observer {
            if (null != it && it.code == 0){
                initData(it.data)
                mOrderConfirmBean = it
            }else{
                ToastUtil.showToast(this,it?.message)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_confirm
    }

    @SuppressLint("SetTextI18n")
    private fun initData(data: OrderConfirmData) {
        tv_sn.text = data.sn

        // Adds a space after every item, so ["air", "car"] becomes "air car " with a trailing
        // space, and an empty list gives an empty label.
        var trans_way = ""
        for (i in 0 until  data.transport_ways.size){
            trans_way += data.transport_ways[i] + " "
        }

        tv_trans_way.text = trans_way

        var services = ""
        for (i in 0 until data.services.size){
            services += data.services[i] + " "
        }
        tv_services.text = services
        tv_pay_way.text = "预付定金，接宠补齐"

        tv_total_price.text = data.money + "元"
        tv_last_price.text = String.format("%.2f", data.money.toDouble() - data.amount.toDouble()) + "元"
        tv_first_price.text = data.amount + "元"
        tv_first_price_bottom.text = data.amount + "元"

    }

    //微信支付
    private fun getWeChatPay(){
        evrovioPetViewModel.getWechatPay(OrderIdPost(order_id.toString())).observe(this, Observer {
            // The dialog is dismissed on every response, success or not, before the parameters go
            // to WeChat.
            mLoadingDialog.dismiss()
            if (null != it && it.code == 0){

                wechatPay(it)

            }else{
                ToastUtil.showToast(this,it?.message)
            }
        })
    }

    //支付宝
    private fun getAliPay(){
        evrovioPetViewModel.getAliPay(OrderIdPost(order_id.toString())).observe(this, Observer {
            mLoadingDialog.dismiss()
            if (null != it && it.code == 0){

               // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
               // map is posted to mHandler with what = 1 so it is handled on the main thread.
               Thread(object : Runnable{
                   override fun run() {
                       val alipay = PayTask(this@OrderConfirmActivity)
                       //第一个参数：要调用服务器请求得到的后台的支付请求信息；第二个参数：支付宝支付页面在唤起时期是否提示loading框
                       val result: Map<String, String> = alipay.payV2(it.info, true)

                       val msg = Message()
                       msg.what = 1
                       msg.obj = result

                       mHandler.sendMessage(msg)
                   }
               }).start()

            }else{
                ToastUtil.showToast(this,it?.message)
            }
        })
    }

    //微信支付
    private fun wechatPay(bean: WxPayBean) {
        // Copies the payment fields returned by the server into the SDK request unchanged.
        val req = PayReq()
        req.appId = bean.config.appid
        req.partnerId = bean.config.partnerid
        req.prepayId = bean.config.prepayid
        req.packageValue = bean.config.`package`
        req.nonceStr = bean.config.noncestr
        req.timeStamp = bean.config.timestamp
        req.sign = bean.config.sign
        // The app id is registered and the helper is set up again before each payment. The request
        // then goes to WxpayUtil, whose listener reports the outcome.
        PayBlock.getInstance().initWechatPay("YOUR_WECHAT_APP_ID")
        WxpayUtil.init(this)
        WxpayUtil.weixinPay(req, object : WxpayResultListener {
            override fun notSupport() {
                ToastUtil.showToast(this@OrderConfirmActivity,"您尚未安装微信客户端")

            }

            override fun onCancel() {
                ToastUtil.showToast(this@OrderConfirmActivity,"取消支付")

            }

            override fun payResult(payResp: PayResp) {
                Log.e("xiaolitest", "payResp.errCode:${payResp.errCode}")
                // errCode 0 opens the success screen and closes this one, and any other code shows
                // the error text from the response.
                if (payResp.errCode == 0) {    //成功
                    startActivity(Intent(this@OrderConfirmActivity,PaySuccessActivity::class.java))
                    finish()
                } else {

                    ToastUtil.showToast(this@OrderConfirmActivity,payResp.errStr)
                }
            }

            override fun onError(errCode: Int) {
                ToastUtil.showToast(this@OrderConfirmActivity,"支付失败[$errCode]")

            }
        })
    }

    @SuppressLint("HandlerLeak")
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    val resultInfo: String = payResult.getResult()
                    // A result that is not valid JSON or lacks the response object falls into the
                    // empty catch and leaves out_trade_no empty.
                    var out_trade_no = ""
                    try {
                        val obj = JSONObject(resultInfo)
                        out_trade_no = obj.optJSONObject("alipay_trade_app_pay_response").optString("out_trade_no")
                    } catch (e: Exception) {
                    }
                    val resultStatus = payResult.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus == "9000") {
                        startActivity(Intent(this@OrderConfirmActivity,PaySuccessActivity::class.java))
                        finish()
                    }else{
                        ToastUtil.showToast(this@OrderConfirmActivity,"取消支付")
                    }
                }
            }
        }
    }
}
