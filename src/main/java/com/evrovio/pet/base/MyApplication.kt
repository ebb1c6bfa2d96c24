/*
 * Process-wide application object. onCreate stores itself as the singleton that getInstances
 * returns, initialises the utility library and makes sure a device id exists. Activities register
 * in activitys through BaseActivity, which lets exitApp finish them all at once. Crash reporting,
 * the update checker and the map SDK start only when initAll is called, not in onCreate. Login
 * state and the device id both live in the "evrovio" shared preferences.
 */
package com.evrovio.pet.base

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import com.baidu.mapapi.SDKInitializer
import com.evrovio.pet.bean.UserInfoBean
import com.evrovio.pet.network.OkHttpUpdateHttpServiceImpl
import com.evrovio.pet.utils.MD5Util
import com.evrovio.pet.utils.MyRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.listener.OnUpdateFailureListener
import com.xuexiang.xupdate.utils.UpdateUtils
import com.xuexiang.xutil.XUtil
import com.xuexiang.xutil.data.SPUtils
import com.xuexiang.xutil.tip.ToastUtils
import java.util.ArrayList

class MyApplication : Application() {

    /**
     * Filled by BaseActivity.onCreate; entries leave the list through removeActivity, which
     * BaseActivity.onDestroy calls.
     */
    val activitys: MutableList<AppCompatActivity> = ArrayList()


    companion object {
        private var instances: MyApplication? = null

        fun getInstances(): MyApplication {
            if (instances == null) {
                instances = MyApplication()
            }
            return instances!!
        }

    }


    override fun onCreate() {
        super.onCreate()
        // Set first, before the init calls that follow, so anything that reaches getInstances
        // during them sees this instance.
        instances = this
        XUtil.init(this)
        // Called for its side effect of saving an id on first launch; the returned id is dropped
        // here.
        initDevice()
        MyRefreshLayout.init()

    }


    /**
     * Not called from onCreate, so these three SDKs stay uninitialised until some caller runs it.
     */
    fun initAll() {
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        initUpdate()
        SDKInitializer.initialize(this)

    }

    private fun initUpdate() {
        XUpdate.get()
            .debug(true)
            .isWifiOnly(false)
            .isGet(true)
            .isAutoMode(false)
            .param("version", UpdateUtils.getVersionName(this))
            .param("type", 3)
            .setOnUpdateFailureListener(object : OnUpdateFailureListener {
                override fun onFailure(error: UpdateError) {
                    // Every update failure is shown as a toast except code 2004.
                    if (error.code != 2004) { //对不同错误进行处理
                        ToastUtils.toast(error.toString())
                    }
                }
            })
            .supportSilentInstall(true)
            .setIUpdateHttpService(OkHttpUpdateHttpServiceImpl())
            .init(this)
    }

    // Returns the stored device id, creating and saving one on first use
    fun initDevice(): String {
        // The id is kept under "md5" in the "evrovio" preferences. An empty value means none is
        // saved yet, so the first call hashes the current time and later calls return that same
        // id.
        var preferences = SPUtils.getSharedPreferences("evrovio")
        var key = SPUtils.getString(preferences, "md5", "")
        if (key.isEmpty()) {
            key = MD5Util.md5("device" + System.currentTimeMillis());
            SPUtils.putString(preferences, "md5", key)
        }
        return key
    }


    /**
     * Ends the process directly without finishing activities; exitApp finishes them instead.
     */
    fun exit() {
        System.exit(0)

    }

    fun addActivity(activity: AppCompatActivity) {
        activitys.add(activity)
    }

    fun removeActivity(activity: AppCompatActivity) {
        activitys.remove(activity)
    }

    /**
     * Finishes each listed activity that is not already finishing. For BaseActivity instances,
     * removal from the list follows later in their onDestroy.
     */
    fun exitApp() {
        for (activity in activitys) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }


    fun isLogin(): Boolean {
        var userInfoBean = SPUtils.getObject(
            SPUtils.getSharedPreferences("evrovio"),
            "userInfo",
            UserInfoBean::class.java
        )
        // Logged in only when a stored user object exists and its access_token is non-null and
        // non-empty.
        if (userInfoBean != null && !userInfoBean.access_token.isNullOrEmpty()) {
            return true
        }
        return false
    }


}
