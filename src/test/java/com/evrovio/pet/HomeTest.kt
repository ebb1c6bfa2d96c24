/*
 * Checks MainActivity's home: banners loading and advancing, the gift dialog and lottery icon for
 * logged-out and logged-in users, and the international guide sending users to login or to the
 * form. glideModel reads, by reflection, the private model field of the Glide request stored in a
 * view's tag.
 */
package com.evrovio.pet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.R as GlideR
import com.evrovio.pet.activity.InternationConsignActivity
import com.evrovio.pet.activity.InternationConsignGuideActivity
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.activity.LotteryActivity
import com.evrovio.pet.dialog.HomeGiftDialog
import com.evrovio.pet.network.RetrofitClient
import com.stx.xhb.xbanner.XBanner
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

/** The URL Glide was asked to load into v. */
fun glideModel(v: View): Any? = v.getTag(GlideR.id.glide_custom_view_target_tag)?.let { r ->
    r.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(r)
}

/**
 * Takes the next started intent off the activity's record; gives null when nothing was started.
 */
fun startedName(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

/** Job 5: home. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun server() {
        Backend.server
    }

    @Test
    fun loggedOutHomeShowsBannersAndTheGiftDialog() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = main.findViewById<XBanner>(R.id.top_banner)
        // The home screen's banner request must bring back three banners.
        idleUntil { banner.realCount == 3 }
        assertEquals("https://pet.example/img/banner2.png", glideModel(banner.getChildAt(1)))
        // Before any flip only the first page is visible.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { banner.getChildAt(it).visibility })
        // Five seconds of looper time moves the auto-play on by one page, to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, banner.currentItem)

        val gift = ShadowDialog.getShownDialogs().filterIsInstance<HomeGiftDialog>().single()
        val lottery = main.findViewById<ImageView>(R.id.iv_lottery)
        // Hidden first, so the next assert shows that closing the dialog makes it visible.
        lottery.visibility = View.GONE
        gift.findViewById<ImageView>(R.id.iv_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(gift.isShowing)
        assertEquals(View.VISIBLE, lottery.visibility)

        // A fresh dialog decides at click time: login while logged out, the lottery after login.
        HomeGiftDialog(main).apply { show() }.findViewById<TextView>(R.id.tv_submit).performClick()
        assertEquals(LoginActivity::class.java.name, startedName(main))
        login("13905550001")
        HomeGiftDialog(main).apply { show() }.findViewById<TextView>(R.id.tv_submit).performClick()
        assertEquals(LotteryActivity::class.java.name, startedName(main))
    }

    @Test
    fun loggedInLotteryIconFollowsTheServer() {
        login("13905550002")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val lottery = controller.get().findViewById<ImageView>(R.id.iv_lottery)
        idleUntil { lottery.visibility == View.VISIBLE }
        // Starts the lottery on the server directly. pause().resume() then makes the screen ask
        // again, and the icon must hide.
        fetch(RetrofitClient.serviceApi.startLottery())
        controller.pause().resume()
        idleUntil { lottery.visibility == View.GONE }
    }

    @Test
    fun internationalGuideLeadsToLoginOrTheForm() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ImageView>(R.id.iv_internation).performClick()
        assertEquals(InternationConsignGuideActivity::class.java.name, startedName(main))

        val guide = Robolectric.buildActivity(InternationConsignGuideActivity::class.java).setup().get()
        guide.findViewById<TextView>(R.id.tv_submit).performClick()
        assertEquals(LoginActivity::class.java.name, startedName(guide))
        // Sent to login, the guide stays open; sent to the form after login, it finishes.
        assertFalse(guide.isFinishing)
        login("13905550003")
        guide.findViewById<TextView>(R.id.tv_submit).performClick()
        assertEquals(InternationConsignActivity::class.java.name, startedName(guide))
        assertTrue(guide.isFinishing)
    }
}
