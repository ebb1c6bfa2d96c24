package com.evrovio.pet

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import com.evrovio.pet.bean.GetVerifyCodePost
import com.evrovio.pet.bean.SmsLoginPost
import com.evrovio.pet.bean.UserInfoBean
import com.evrovio.pet.network.RetrofitClient
import com.xuexiang.xutil.data.SPUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** One stand-in server for the whole test run; the app is pointed at it through "pet.server". */
object Backend {
    val server: StubServer by lazy {
        StubServer(0).start().also { System.setProperty("pet.server", it.url) }
    }
}

/** Runs block while the stand-in server answers every request 503, as in an outage. */
fun outage(block: () -> Unit) {
    Backend.server.down = true
    try {
        block()
    } finally {
        Backend.server.down = false
    }
}

/** Runs the main looper until done() holds: OkHttp answers arrive from its own threads. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun prefs() = SPUtils.getSharedPreferences("evrovio")

/** Logs mobile in through the app's ServiceApi and stores the user as LoginActivity does. */
fun login(mobile: String): UserInfoBean {
    val api = RetrofitClient.retrofitClient.getServiceApi(false)
    fetch(api.getVerify(GetVerifyCodePost(mobile)))
    val user = fetch(api.smsLogin(SmsLoginPost(mobile, Backend.server.lastCaptcha(mobile)!!)))
    SPUtils.putObject(prefs(), "userInfo", user)
    return user
}

/** The answer of one ServiceApi call, waited for on the main looper. */
fun <T> fetch(call: LiveData<T>): T {
    var value: T? = null
    call.observeForever { value = it }
    idleUntil { value != null }
    return value!!
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

fun context(): Context = RuntimeEnvironment.getApplication()
