/*
 * Robolectric tests of app start: SplashActivity shows NoticeDialog until consent is stored under
 * "isAgree", then starts MainActivity after a delay. Refusing stores false and closes the app. A
 * further test checks that screens join MyApplication.activitys, leave it on destroy, and add no
 * component callbacks.
 */
package com.evrovio.pet

import android.app.Application
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.activity.WebViewActivity
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.dialog.NoticeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Job 1: start and consent. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun server() {
        Backend.server
    }

    @Test
    fun firstLaunchShowsNoticeAndAgreeingOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // On a first launch, the latest dialog is the notice.
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        // The notice text carries two ClickableSpans, and the second one starts WebViewActivity.
        val links = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        links[1].onClick(content)
        assertEquals(WebViewActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        // Agreeing stores true and closes the dialog; two seconds later MainActivity starts and
        // the splash screen finishes.
        assertTrue(prefs().getBoolean("isAgree", false))
        assertFalse(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusingStoresRefusalAndClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as NoticeDialog).findViewById<TextView>(R.id.tv_no).performClick()
        // The default passed here is true, so this assertion holds only if false was actually
        // written.
        assertFalse(prefs().getBoolean("isAgree", true))
        assertTrue(splash.isFinishing)
        // Even three seconds later, nothing has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /** The configuration callbacks the application holds. */
    private fun callbacks(app: Application): Int {
        // Reads the private mCallbacksController and its mComponentCallbacks list by reflection; a
        // null list counts as 0.
        val controller = Application::class.java.getDeclaredField("mCallbacksController").apply { isAccessible = true }.get(app)
        val list = controller.javaClass.getDeclaredField("mComponentCallbacks").apply { isAccessible = true }.get(controller)
        return (list as List<*>?)?.size ?: 0
    }

    @Test
    fun screensLeaveTheAppsListWhenDestroyedAndAddNoCallbacks() {
        val app = MyApplication.getInstances()
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        // The baseline is taken after one login screen already exists, so a second one must not
        // raise the count.
        val held = callbacks(app)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertEquals(held, callbacks(app))
        assertTrue(login.get() in app.activitys)
        login.pause().stop().destroy()
        assertFalse(login.get() in app.activitys)
    }

    @Test
    fun launchWithConsentSkipsTheNotice() {
        // commit writes synchronously, so the value is stored before the splash screen reads it.
        prefs().edit().putBoolean("isAgree", true).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With consent stored, no dialog is shown, and MainActivity follows after two seconds.
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
