/*
 * Robolectric tests of the lottery screen: loading the eight prize slots, spinning to the drawn
 * prize and its gift dialog, leaving mid-spin, and refusing a draw. myPrize queries the API
 * directly for the logged-in user, so the tests compare what each screen shows with what the
 * server recorded. Each test logs in with its own phone number before drawing.
 */
package com.evrovio.pet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovio.pet.activity.InlandConsignActivity
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.activity.LotteryActivity
import com.evrovio.pet.activity.MyLotteryActivity
import com.evrovio.pet.bean.MyLotteryBean
import com.evrovio.pet.dialog.LotteryGiftDialog
import com.evrovio.pet.network.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Job 6: lottery. */
@RunWith(RobolectricTestRunner::class)
class LotteryTest {
    @Before
    fun server() {
        Backend.server
    }

    /**
     * Slot views are found by the built id name tv_lottery1 to tv_lottery8; for example, i = 8
     * resolves tv_lottery8, and the helper returns that view's text.
     */
    private fun slot(a: Activity, i: Int) = a.findViewById<TextView>(a.resources.getIdentifier("tv_lottery$i", "id", a.packageName)).text

    private fun myPrize(): MyLotteryBean = fetch(RetrofitClient.serviceApi.myLottery())

    /** MyLotteryActivity once answered, or null when it keeps the empty view. */
    private fun myLotteryShown(): Activity? {
        val my = Robolectric.buildActivity(MyLotteryActivity::class.java).setup().get()
        myPrize()
        // The sleep gives the screen's own request time to finish, and idle then runs its result
        // on the main thread before visibility is read.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        val gift = my.findViewById<View>(R.id.ll_gift).visibility == View.VISIBLE
        // The gift view and the empty view are exclusive: exactly one of them is shown.
        assertEquals(gift, my.findViewById<View>(R.id.ll_empty).visibility == View.GONE)
        return if (gift) my else null
    }

    @Test
    fun drawSpinsToTheWonPrizeAndMyLotteryShowsIt() {
        login("13905550011")
        // Before any draw, MyLotteryActivity still shows the empty view.
        assertNull(myLotteryShown())

        val controller = Robolectric.buildActivity(LotteryActivity::class.java).create()
        val lottery = controller.get()
        val start = lottery.findViewById<ImageView>(R.id.iv_lottery_start)
        start.performClick()
        // Before start and resume, the prize list is not loaded, so a click only shows a toast.
        assertEquals("正在获取奖品列表，请稍后再试", lastToast())
        // The prize list is loaded only once the activity reaches start and resume.
        controller.start().resume()
        idleUntil { slot(lottery, 8).isNotEmpty() }
        assertEquals("宠物零食礼包", slot(lottery, 1))
        assertEquals("免费托运一次", slot(lottery, 8))
        assertEquals("https://pet.example/img/prize8.png", glideModel(lottery.findViewById(R.id.iv_lottery8)))

        start.performClick()
        assertFalse(start.isEnabled)
        // Each poll moves the clock 200 ms so the spin keeps running until the gift dialog
        // appears.
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            ShadowDialog.getLatestDialog() is LotteryGiftDialog
        }
        val won = myPrize().prize
        val turn = lottery.findViewById<View>(R.id.cl_lottery).rotation
        // The final rotation picks the slot: slot = (rotation − 8955) / 45 + 1, so 8955 gives slot
        // 1 and 9270 gives 315 / 45 + 1 = 8.
        assertEquals(won.prize_name, slot(lottery, (turn.toInt() - 8955) / 45 + 1))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_submit).performClick()
        // The dialog's submit opens InlandConsignActivity and finishes the lottery screen.
        assertEquals(InlandConsignActivity::class.java.name, startedName(lottery))
        assertTrue(lottery.isFinishing)

        val my = myLotteryShown()
        // A losing draw leaves MyLotteryActivity on its empty view, so the helper returns null
        // exactly when is_lose is set.
        assertEquals(won.is_lose, my == null)
        if (my != null) {
            assertEquals(won.prize_name, my.findViewById<TextView>(R.id.tv_name).text)
            assertEquals(won.sign, my.findViewById<TextView>(R.id.tv_code).text)
            assertEquals(won.created_at, my.findViewById<TextView>(R.id.tv_time).text)
            assertEquals(won.prize_img, glideModel(my.findViewById(R.id.iv_gift)))
        }
    }

    @Test
    fun leavingDuringTheSpinShowsNoPrizeDialog() {
        login("13905550013")
        val controller = Robolectric.buildActivity(LotteryActivity::class.java).setup()
        val lottery = controller.get()
        idleUntil { slot(lottery, 8).isNotEmpty() }
        ShadowChoreographer.setPaused(true) // no frames, so the spin waits until the screen is gone
        lottery.findViewById<View>(R.id.iv_lottery_start).performClick()
        val loading = ShadowDialog.getLatestDialog()
        // The loading dialog closes once the draw has answered, while frames are still paused.
        idleUntil { !loading.isShowing }
        lottery.finish()
        controller.pause().stop().destroy()
        ShadowChoreographer.setPaused(false)
        // Seven seconds of looper time pass after destroy; the latest dialog is still the loading
        // one, so no gift dialog appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertSame(loading, ShadowDialog.getLatestDialog())
    }

    @Test
    fun drawIsRefusedWhenLoggedOutOrAlreadyDrawn() {
        val out = Robolectric.buildActivity(LotteryActivity::class.java).setup().get()
        out.findViewById<ImageView>(R.id.iv_lottery_start).performClick()
        // A logged-out draw starts LoginActivity instead.
        assertEquals(LoginActivity::class.java.name, startedName(out))

        login("13905550012")
        // This draw through the API makes the screen's own draw a second one for this user, so the
        // server refuses it, a toast is shown and the button stays enabled.
        fetch(RetrofitClient.serviceApi.startLottery())
        val lottery = Robolectric.buildActivity(LotteryActivity::class.java).setup().get()
        idleUntil { slot(lottery, 8).isNotEmpty() }
        val start = lottery.findViewById<ImageView>(R.id.iv_lottery_start)
        start.performClick()
        idleUntil { lastToast() == "服务器故障，请稍后再试" }
        assertTrue(start.isEnabled)
    }
}
