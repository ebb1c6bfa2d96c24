/*
 * Shows the splash and gates startup on a stored consent flag. With consent already given, it
 * initialises the app, then after 2000 ms registers the device through the view model and opens
 * MainActivity. Without consent, it shows a NoticeDialog: agreeing stores consent and follows the
 * same path, while refusing stores false and leaves the splash open.
 */
package com.evrovio.pet

import android.content.Intent
import android.os.Handler
import androidx.lifecycle.Observer
import com.gyf.barlibrary.ImmersionBar
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.bean.DevicePost
import com.evrovio.pet.dialog.NoticeDialog
import com.evrovio.pet.dialog.TipsClickLisenter
import com.xuexiang.xutil.data.SPUtils

class SplashActivity : BaseActivity() {

    override fun initView() {
      
        // The consent flag is stored in the "evrovio" preferences. initAll runs only once it is
        // true.
        val isAgree = SPUtils.getSharedPreferences("evrovio").getBoolean("isAgree",false)
        if(isAgree){
            MyApplication.getInstances().initAll()
            // Handler() binds to the calling thread's looper, here the main thread. The devices
            // result is observed with an empty body, so MainActivity starts without waiting for or
            // checking it.
            Handler().postDelayed({
                evrovioPetViewModel.devices(DevicePost("3",MyApplication.getInstances().initDevice())).observe(this, Observer {

                })
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }, 2000)
        }else{
            showNotice()
        }

    }

    private fun showNotice() {
        val dialog = NoticeDialog(this@SplashActivity, object : TipsClickLisenter {
            override fun agree() {
                // Consent is saved before initAll, so later launches take the direct path in
                // initView.
                SPUtils.putBoolean(SPUtils.getSharedPreferences("evrovio"),"isAgree",true)
                MyApplication.getInstances().initAll()
                Handler().postDelayed({
                    evrovioPetViewModel.devices(DevicePost("3",MyApplication.getInstances().initDevice())).observe(this@SplashActivity, Observer {

                    })
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }, 2000)
            }

            // Nothing else happens on refusal, so the app stays on the splash until the activity
            // is left.
            override fun no() {
                SPUtils.putBoolean(SPUtils.getSharedPreferences("evrovio"),"isAgree",false)
            }
        })
        // Touches outside the dialog cannot dismiss it, so the user has to answer through the
        // dialog itself.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(true, 0.2f).fullScreen(false).init()

    }
}
