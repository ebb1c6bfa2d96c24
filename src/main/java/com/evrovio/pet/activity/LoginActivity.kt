/*
 * Logs a user in with a phone number and an SMS code. Requesting a code validates the phone, calls
 * getVerify, and on success disables the button and starts mHandler's one-second countdown.
 * Logging in checks the agreement box, the phone and the code in that order, then calls login. On
 * success, login stores the returned user info and closes the screen. Failures from either request
 * show the server's message. Pending countdown messages are removed in onDestroy.
 */
package com.evrovio.pet.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.lifecycle.Observer
import com.gyf.barlibrary.ImmersionBar
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.bean.GetVerifyCodeBean
import com.evrovio.pet.bean.GetVerifyCodePost
import com.evrovio.pet.bean.SmsLoginPost
import com.evrovio.pet.bean.UserInfoBean
import com.evrovio.pet.utils.ToastUtil
import com.xuexiang.xutil.data.SPUtils
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Seconds left before another code can be requested. It is reset to 60 on every successful
    // send.
    private var mTimes = 60
    // Toggled by the checkbox. It must be true before a login request is sent.
    private var isAgree = false


    // Counts down the resend delay of the verification code once per second
    @SuppressLint("HandlerLeak")
    private var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Skips all view updates once the activity is finishing or destroyed.
                0 -> if (!isFinishing && !isDestroyed) {
                    if (mTimes > 0) {

                        // The label shows the current value before decrementing. Starting from 60,
                        // it displays 60 down to 1 over 60 ticks. The next tick sees 0 and
                        // re-enables the button.
                        tv_get_code_hint.text = mTimes.toString() + "s后重新获取"
                        mTimes--

                        sendEmptyMessageDelayed(0, 1000)
                    } else {
                        // Hides the countdown and restores the button so a new code can be
                        // requested.
                        tv_get_code_hint.visibility = View.GONE
                        tv_get_code.text = "获取验证码"
                        tv_get_code.isEnabled = true
                    }
                }
            }
        }
    }

    private fun getVerify(mobile: String) {
        evrovioPetViewModel.getVerify(GetVerifyCodePost(mobile))
            .observe(this, Observer<GetVerifyCodeBean> { bean : GetVerifyCodeBean? ->
                if (bean != null && bean.code == 0) {
                    ToastUtil.showToast(this, "验证码已发送")
                    tv_get_code_hint.visibility = View.VISIBLE
                    tv_get_code.text = "已发送"
                    tv_get_code.isEnabled = false
                    mTimes = 60
                    // Fires the first tick immediately, so the countdown label appears at once.
                    mHandler.sendEmptyMessage(0)
                    ed_verify.requestFocus()
                } else {
                    // On failure the toast shows the response's message, or null when there is no
                    // response at all. The button stays enabled, so the user can retry.
                    ToastUtil.showToast(this, bean?.message)
                }
            })
    }

    private fun login(mobile: String, code: String) {
        evrovioPetViewModel.smsLogin(SmsLoginPost(mobile, code))
            .observe(this, Observer<UserInfoBean> { bean: UserInfoBean? ->
                if (bean != null && bean.code == 0) {
                    // User info is stored under "userInfo" in the "evrovio" preferences before
                    // this screen closes.
                    SPUtils.putObject(SPUtils.getSharedPreferences("evrovio"), "userInfo", bean)
                    hideInput()
                    finish()
                } else {
                    ToastUtil.showToast(this, bean?.message)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued countdown tick so it cannot fire after the screen is gone.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun initView() {
        initListener()
    }

    override fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(true, 0.2f)
            .fullScreen(false)
            .init()
    }

    private fun initListener() {
        iv_back.setOnClickListener { finish() }
        tv_get_code.setOnClickListener {
            // Only the length is checked: empty input is rejected, then anything other than
            // exactly 11 characters. The content itself is not examined.
            if (ed_phone.text.isEmpty()){
                ToastUtil.showToast(this, "请输入手机号")
                return@setOnClickListener
            }

            if (ed_phone.text.length != 11){
                ToastUtil.showToast(this, "请输入正确的手机号")
                return@setOnClickListener
            }

            getVerify(ed_phone.text.toString())
        }

        iv_check.setOnClickListener {
            isAgree = !isAgree
            if(isAgree)
                iv_check.setImageResource(R.mipmap.ic_selected)
            else
                iv_check.setImageResource(R.mipmap.ic_login)
        }

        tv_login.setOnClickListener {
            // The agreement check comes first. Without agreement nothing else is validated and no
            // request is sent.
            if (!isAgree){
                ToastUtil.showToast(this, "请同意并勾选用户协议")
                return@setOnClickListener
            }

            if (ed_phone.text.isEmpty()){
                ToastUtil.showToast(this, "请输入手机号")
                return@setOnClickListener
            }

            if (ed_phone.text.length != 11){
                ToastUtil.showToast(this, "请输入正确的手机号")
                return@setOnClickListener
            }
            // The code is only checked for being non-empty, and its length is not validated here.
            if (ed_verify.text.isEmpty()){
                ToastUtil.showToast(this, "请输入验证码")
                return@setOnClickListener
            }

            login(ed_phone.text.toString(),ed_verify.text.toString())
        }

        // The agreement and privacy links open the in-app web view with a title and a URL. This
        // screen stays open underneath.
        tv_agreement.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra("url", "https://app.example/privacy_agreement")

            startActivity(intent)
        }

        tv_privacy.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", "https://app.example/privacy")

            startActivity(intent)
        }
    }
}
