/*
 * Robolectric tests drive the login screen, the main tab bar, the mine tab and the web page screen
 * against Backend.server, then check toasts, started intents, the visible fragment and tab text
 * colours. Each test builds its activities, clicks views by id and runs the main looper so that
 * posted and network-driven work lands before it asserts. Setup resets the static tab index and
 * empties LiveEventBusCore's private bus map, so activities from earlier tests that were never
 * destroyed cannot react to events. Login state reaches preferences and MyApplication either
 * through the login helper or through the login screen, and the mine test reads that state and
 * then clears it by logging out.
 */
package com.evrovio.pet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.activity.MyLotteryActivity
import com.evrovio.pet.activity.MyOrderListActivity
import com.evrovio.pet.activity.WebViewActivity
import com.evrovio.pet.base.BaseFragment
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.bean.UserInfoBean
import com.evrovio.pet.dialog.ContentDialog
import com.evrovio.pet.fragment.HomeFm
import com.evrovio.pet.fragment.LobbyFm
import com.evrovio.pet.fragment.MineFm
import com.evrovio.pet.fragment.PublishFm
import com.evrovio.pet.network.RetrofitClient
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView
import com.xuexiang.xutil.data.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Jobs 2 (main tabs), 4 (login), 16 (mine) and 17 (web page). */
@RunWith(RobolectricTestRunner::class)
class LoginMineTest {
    @Before
    fun server() {
        // The bare read of Backend.server is kept only for its side effect: the server exists
        // before any screen sends a request.
        Backend.server
        // curIndex is read through the class, so it outlives each test; without this reset, the
        // tab a previous test ended on would be the starting tab, and the tabs test expects HomeFm
        // at index 0.
        MainActivity.curIndex = 0
        // MainActivity instances earlier tests left undestroyed would also take "Logout" and move curIndex.
        LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .let { (it.get(LiveEventBusCore.get()) as MutableMap<*, *>).clear() }
    }

    /**
     * Runs every task already due on the main looper without moving the clock, so delayed work
     * such as the countdown stays pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)
    /**
     * Each call takes the next recorded start, so two calls in a row return two different intents,
     * or null once none are left.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * single throws when no BaseFragment is visible or when more than one is, so each call also
     * checks that the old tab was hidden.
     */
    private fun shown(a: MainActivity) = a.supportFragmentManager.fragments.single { it is BaseFragment && !it.isHidden }
    /**
     * A tab counts as highlighted only when its text colour is exactly this colour.
     */
    private fun lit(a: Activity, id: Int) = text(a, id).currentTextColor == Color.parseColor("#f36963")

    @Test
    fun loginWithCodeStoresUserAndAuthorisesCalls() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = a.findViewById<EditText>(R.id.ed_phone)
        // Validation runs in this order: an empty phone gives the first toast, and only then does
        // a short number like 1390000 fail the format check.
        click(a, R.id.tv_get_code)
        assertEquals("请输入手机号", lastToast())
        phone.setText("1390000")
        click(a, R.id.tv_get_code)
        assertEquals("请输入正确的手机号", lastToast())

        phone.setText("13900000004")
        click(a, R.id.tv_get_code)
        // The code request goes out over the network, so the test polls for the sent toast instead
        // of idling once.
        idleUntil { lastToast() == "验证码已发送" }
        assertFalse(text(a, R.id.tv_get_code).isEnabled)
        assertEquals("60s后重新获取", text(a, R.id.tv_get_code_hint).text.toString())
        // idleFor moves the looper clock: after 30 of the 60 seconds the hint reads 30s, and after
        // the full 60 the button is enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("30s后重新获取", text(a, R.id.tv_get_code_hint).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(text(a, R.id.tv_get_code).isEnabled)
        assertEquals("获取验证码", text(a, R.id.tv_get_code).text.toString())

        // The wrong code only has to differ from the real one, so 000000 is used unless that is
        // the real code, in which case 111111 is used.
        val code = Backend.server.lastCaptcha("13900000004")!!
        a.findViewById<EditText>(R.id.ed_verify).setText(if (code == "000000") "111111" else "000000")
        click(a, R.id.tv_login)
        assertEquals("请同意并勾选用户协议", lastToast())
        click(a, R.id.iv_check)
        click(a, R.id.tv_login)
        // The agreement check happens on the device before anything is sent, while a wrong code is
        // only rejected after the server replies, which is why this step waits.
        idleUntil { lastToast() == "验证码错误" }
        assertFalse(a.isFinishing)

        a.findViewById<EditText>(R.id.ed_verify).setText(code)
        click(a, R.id.tv_login)
        idleUntil { a.isFinishing }
        // A successful login finishes the screen and saves the user under "userInfo" in the shared
        // preferences.
        val user = SPUtils.getObject(prefs(), "userInfo", UserInfoBean::class.java)!!
        assertEquals("13900000004", user.user.mobile)
        // Code 0 from the order list shows that later requests carry the stored login.
        assertEquals(0, fetch(RetrofitClient.retrofitClient.getServiceApi(false).getMyOrderList(0, 1)).code)
    }

    @Test
    fun policyLinksOpenTheWebPageWithTitleAndUrl() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(a, R.id.tv_privacy)
        assertEquals("隐私政策", next(a).getStringExtra("title"))
        click(a, R.id.tv_agreement)
        val intent = next(a)
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The agreement intent is passed to a real WebViewActivity to check that the screen reads
        // both the title and the url extras.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("用户协议", web.findViewById<SuperTextView>(R.id.stv_title).centerString)
        assertEquals("https://app.example/privacy_agreement", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun tabsSwitchWithHighlightAndMineNeedsLogin() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(shown(a) is HomeFm && lit(a, R.id.tv_home))
        click(a, R.id.rl_lobby)
        assertTrue(shown(a) is LobbyFm && lit(a, R.id.tv_lobby) && !lit(a, R.id.tv_home))
        click(a, R.id.rl_publish)
        assertTrue(shown(a) is PublishFm && lit(a, R.id.tv_publish) && !lit(a, R.id.tv_lobby))
        // With nobody logged in, the mine tab only starts LoginActivity, and the publish tab stays
        // both shown and lit.
        click(a, R.id.rl_mine)
        assertEquals(LoginActivity::class.java.name, next(a).component!!.className)
        assertTrue(shown(a) is PublishFm && lit(a, R.id.tv_publish) && !lit(a, R.id.tv_mine))
        // The first back press only shows a toast and does not finish the activity.
        a.onBackPressed()
        assertEquals("再按一次返回退出程序", lastToast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun mineShowsUserBadgesRowsAndLogsOut() {
        val user = login("13800000002")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        click(a, R.id.rl_mine)
        assertTrue(shown(a) is MineFm && lit(a, R.id.tv_mine))
        assertEquals(user.user.name, text(a, R.id.tv_name).text.toString())
        val badge = { id: Int -> a.findViewById<View>(id).visibility }
        // The badges depend on a later network reply, so the test waits for the first one; for
        // this user, statuses 1 and 2 are visible and status 3 is gone.
        idleUntil { badge(R.id.v_status1) == View.VISIBLE }
        assertEquals(View.VISIBLE, badge(R.id.v_status2))
        assertEquals(View.GONE, badge(R.id.v_status3))

        // Each row opens MyOrderListActivity with its own type; rl_status2 passes 2, and the
        // fourth row passes 0.
        for ((row, type) in listOf(R.id.rl_status1 to 1, R.id.rl_status2 to 2, R.id.rl_status3 to 3, R.id.rl_status4 to 0)) {
            click(a, row)
            val i = next(a)
            assertEquals(MyOrderListActivity::class.java.name, i.component!!.className)
            assertEquals(type, i.getIntExtra("type", -1))
        }
        click(a, R.id.rl_lottery)
        assertEquals(MyLotteryActivity::class.java.name, next(a).component!!.className)
        click(a, R.id.rl_privacy)
        assertEquals("https://pet.example/privacy", next(a).getStringExtra("url"))
        click(a, R.id.rl_agreement)
        assertEquals("用户协议", next(a).getStringExtra("title"))

        // Without CALL_PHONE, the first tap only requests the permission; once it is granted, the
        // second tap starts ACTION_CALL to the service number.
        click(a, R.id.rl_customer_service)
        assertTrue(Manifest.permission.CALL_PHONE in shadowOf(a).lastRequestedPermission.requestedPermissions)
        shadowOf(a.application).grantPermissions(Manifest.permission.CALL_PHONE)
        click(a, R.id.rl_customer_service)
        val call = next(a)
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:10000000000", call.dataString)

        // The lambda queries the shown dialogs again on every call, so it returns the newest
        // ContentDialog that is still showing.
        val dialog = { ShadowDialog.getShownDialogs().filterIsInstance<ContentDialog>().last { it.isShowing } }
        click(a, R.id.rl_logout)
        // Cancel leaves the user logged in and the mine tab shown.
        dialog().findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertTrue(MyApplication.getInstances().isLogin() && shown(a) is MineFm)
        click(a, R.id.rl_logout)
        // Confirming logs out; the switch back to home happens later, so the test polls until
        // HomeFm is visible.
        dialog().findViewById<View>(R.id.tv_submit).performClick()
        idleUntil { shown(a) is HomeFm }
        assertFalse(MyApplication.getInstances().isLogin())
        assertTrue(lit(a, R.id.tv_home) && !lit(a, R.id.tv_mine))
    }
}
