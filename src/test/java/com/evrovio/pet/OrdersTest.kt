/*
 * Robolectric tests for the order list, the order detail with its offers, the confirm and pay
 * screen, and the rating flow, all run with 13800000000 logged in before each test. Screens are
 * opened with the extras their callers put in. The intent each screen starts is checked and often
 * opened as the next screen, so one test follows an order from the list through to confirming or
 * rating. The row helpers poll the RecyclerView until the wanted item loads, scroll it into place
 * and return its laid-out view. The view extensions then read text, the visible action buttons and
 * the star drawables from that view.
 */
package com.evrovio.pet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrovio.pet.activity.CommentActivity
import com.evrovio.pet.activity.CommentSuccessActivity
import com.evrovio.pet.activity.MyOrderDetailActivity
import com.evrovio.pet.activity.MyOrderListActivity
import com.evrovio.pet.activity.OrderConfirmActivity
import com.evrovio.pet.activity.PaySuccessActivity
import com.evrovio.pet.bean.MyOrder
import com.evrovio.pet.bean.Offers
import com.evrovio.pet.bean.PublishOrderPost
import com.evrovio.pet.network.RetrofitClient
import com.evrovio.pet.wxapi.WXPayEntryActivity
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 12-15: my orders, offers, pay, rate. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * These are the action buttons a row can show; shown() returns the visible ones in this order.
     */
    private val actions = listOf(R.id.tv_price, R.id.tv_to_pay, R.id.tv_contact2, R.id.tv_contact, R.id.tv_comment)
    /**
     * The stars run left to right; lit() returns the resource id each star's drawable was created
     * from.
     */
    private val stars = listOf(R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5)

    @Before
    fun user() {
        Backend.server
        login("13800000000")
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** The screen that from started, checked to be cls. */
    private fun next(from: Activity, cls: Class<*>): Intent {
        // A start may only be posted after a network reply, so the test waits for one, then
        // consumes it and checks its class.
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    }

    /**
     * Returns the extra values in key order; the !! throws if the intent carries no extras at all.
     */
    private fun Intent.extras(vararg keys: String) = keys.map { extras!!.get(it) }

    /** Opens cls as its caller does, with the extras it reads. */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T =
        open(cls, Intent(context(), cls).apply { extras.forEach { (k, v) -> if (v is Long) putExtra(k, v) else putExtra(k, v as Int) } })

    /**
     * The unchecked cast lets getItem return Any, whatever type the adapter holds.
     */
    @Suppress("UNCHECKED_CAST")
    private fun items(a: Activity, list: Int) = a.findViewById<RecyclerView>(list).adapter as BaseQuickAdapter<Any, *>

    /** The laid-out row of the item that matches, once it has loaded. */
    private fun row(a: Activity, list: Int, match: (Any?) -> Boolean): View {
        val rv = a.findViewById<RecyclerView>(list)
        var i = -1
        // i stays −1 until an item matches, and idleUntil keeps running the looper until the data
        // loads.
        idleUntil { i = (0 until rv.adapter!!.itemCount).indexOfFirst { match(items(a, list).getItem(it)) }; i >= 0 }
        // Scrolling makes the holder bind, and idle lays it out; findViewHolderForAdapterPosition
        // is null if the row is still not attached, and the !! then fails.
        rv.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The stand-in adapter's load-more switch: off once an empty page came back. */
    private val more = BaseQuickAdapter::class.java.getDeclaredField("loadMoreEnabled").apply { isAccessible = true }

    private fun order(a: Activity, id: Long) = row(a, R.id.rv_list) { (it as? MyOrder)?.id == id }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown() = actions.filter { findViewById<View>(it).visibility == View.VISIBLE }
    private fun View.lit() = stars.map { shadowOf(findViewById<ImageView>(it).drawable).createdFromResId }

    @Test
    fun myOrdersShowTheirStatusAndOnlyItsActions() {
        // On tab 2, tv_type2 is the only label in #F36963, and all four others are #433327.
        val list = open(MyOrderListActivity::class.java, "type" to 2)
        assertEquals(listOf("#433327", "#433327", "#F36963", "#433327", "#433327").map { Color.parseColor(it) },
            listOf(R.id.tv_type0, R.id.tv_type1, R.id.tv_type2, R.id.tv_type3, R.id.tv_type4).map { list.findViewById<TextView>(it).currentTextColor })
        // Order 3 is waiting for payment: only tv_to_pay is shown, and its status text equals the
        // tab 2 label.
        val pay = order(list, 3)
        assertEquals(listOf("订单号：PT202403030900003", "待支付", "深圳市南山区", "广州市天河区", "2024-03-03 09:00:00"),
            listOf(R.id.tv_order_no, R.id.tv_status, R.id.tv_start_city, R.id.tv_end_city, R.id.tv_time).map { pay.text(it) })
        assertEquals(Color.parseColor("#F36963"), pay.findViewById<TextView>(R.id.tv_status).currentTextColor)
        assertEquals(listOf(R.id.tv_to_pay), pay.shown())
        assertEquals(list.window.decorView.text(R.id.tv_type2), pay.text(R.id.tv_status))
        pay.click(R.id.tv_to_pay)
        // Paying passes offer 104, order 3 and the mobile number to OrderConfirmActivity.
        assertEquals(listOf(104L, 3L, "13900000001"),
            next(list, OrderConfirmActivity::class.java).extras("offer_id", "order_id", "mobile"))

        // Switching to tab 0 reloads the list; bidding order 2 shows only the price button, which
        // opens the detail screen with order_id 2.
        list.click(R.id.tv_type0)
        val bidding = order(list, 2)
        assertEquals(listOf("竞价中", "上海市浦东", "日本东京都"), listOf(R.id.tv_status, R.id.tv_start_city, R.id.tv_end_city).map { bidding.text(it) })
        assertEquals(listOf(R.id.tv_price), bidding.shown())
        bidding.click(R.id.tv_price)
        assertEquals(listOf(2L), next(list, MyOrderDetailActivity::class.java).extras("order_id"))
        // Order 7 shows no action buttons at all.
        assertEquals(listOf<Int>(), order(list, 7).shown())
        val going = order(list, 4)
        assertEquals(listOf("进行中", listOf(R.id.tv_contact2)), listOf(going.text(R.id.tv_status), going.shown()))
        going.click(R.id.tv_contact2)
        // Without the permission, the first tap records a permission request, which Robolectric
        // also records as an activity start; that start must be consumed so the next one read is
        // the call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(list).lastRequestedPermission.requestedPermissions.single())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(list).nextStartedActivity.action)
        shadowOf(list.application).grantPermissions(Manifest.permission.CALL_PHONE)
        going.click(R.id.tv_contact2)
        val call = shadowOf(list).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_CALL, "tel:13900000002"), listOf(call.action, call.dataString))
    }

    @Test
    fun pagingAppendsUntilAnEmptyPageAndTabsReloadPageOne() {
        login("13712120000")
        val api = RetrofitClient.retrofitClient.getServiceApi(false)
        // A fresh user gets 12 orders, which is more than one page: page one holds 10, scrolling
        // to 9 loads 2 more for 12, and scrolling to 11 asks for a third page that comes back
        // empty, which turns load-more off.
        repeat(12) {
            fetch(api.publishOrder(PublishOrderPost(JsonObject(), JsonObject(), 1, "李四", "13712120000", 1, "球$it", 1, 2, 1, 1, 1,
                "", "2024-06-01", intArrayOf(1), intArrayOf())))
        }
        val list = open(MyOrderListActivity::class.java, "type" to 0)
        val rv = list.findViewById<RecyclerView>(R.id.rv_list)
        val rows = items(list, R.id.rv_list)
        idleUntil { rows.itemCount == 10 }
        rv.scrollToPosition(9)
        idleUntil { rows.itemCount == 12 }
        rv.scrollToPosition(11)
        idleUntil { !more.getBoolean(rows) }
        // All 12 ids are distinct, so no page was appended twice.
        assertEquals(12, (0 until rows.itemCount).map { (rows.getItem(it) as MyOrder).id }.toSet().size)
        rv.scrollToPosition(0)
        // Changing tabs reloads from page one, so the count goes back to 10.
        list.click(R.id.tv_type1)
        idleUntil { rows.itemCount == 10 }
    }

    @Test
    fun offersShowTheirMerchantsAndAcceptingOneOpensItsQuote() {
        // The first offer on order 2 has no phone number, so tapping its contact only shows a
        // toast.
        val other = open(MyOrderDetailActivity::class.java, "order_id" to 2L)
        row(other, R.id.rv_price) { it != null }.click(R.id.ll_contact_phone)
        assertEquals("商家未提供联系方式", lastToast())

        val detail = open(MyOrderDetailActivity::class.java, "order_id" to 1L)
        val offer = row(detail, R.id.rv_price) { (it as? Offers)?.id == 101L }
        val content = detail.window.decorView
        assertEquals(listOf("PT202403010900001", "杭州市西湖区", "咪咪", "2岁", "空运 专车 ", "上门接宠 送宠到家 ", "是"),
            listOf(R.id.tv_order_no, R.id.tv_start_city, R.id.tv_nickname, R.id.tv_age, R.id.tv_consign_type,
                R.id.tv_service_list, R.id.tv_vaccines).map { content.text(it) })
        assertEquals(listOf("安心宠物托运", "98%好评", "报价：800元", "托运方式：空运 ", "托运服务：上门接宠 送宠到家 ", "其他服务：全程视频 "),
            listOf(R.id.tv_company, R.id.tv_paise, R.id.tv_price_detail, R.id.tv_consign, R.id.tv_services, R.id.tv_others)
                .map { offer.text(it) })
        // Offer 101 has all five stars selected.
        assertEquals(List(5) { R.mipmap.ic_comment_select }, offer.lit())
        offer.click(R.id.tv_confirm)
        val accepted = next(detail, OrderConfirmActivity::class.java)
        // Accepting passes offer 101, order 1 and a mobile number; that same intent is then opened
        // to check the 800 total.
        assertEquals(listOf(101L, 1L, "13900000001"), accepted.extras("offer_id", "order_id", "mobile"))
        val quote = open(OrderConfirmActivity::class.java, accepted)
        idleUntil { quote.findViewById<TextView>(R.id.tv_total_price).text == "800元" }
    }

    @Test
    fun payIsRefusedUntilReadyAndEachWayRunsToItsResult() {
        fun quote(offer: Long) = open(OrderConfirmActivity::class.java, "offer_id" to offer, "order_id" to 3L)
        // Offer 105 is not accepted, so loading shows a toast and submit is refused because no
        // quote was loaded.
        val unaccepted = quote(105L)
        idleUntil { lastToast() == "该报价尚未确认" }
        unaccepted.click(R.id.tv_submit)
        assertEquals("尚未获取到报价信息，请稍后再试", lastToast())
        val pay = quote(104L)
        val page = pay.window.decorView
        idleUntil { page.text(R.id.tv_sn) == "PT202403030900003" }
        // Offer 104 totals 300, and the first and last payments add up to it: 60.00 + 240.00 =
        // 300.
        assertEquals(listOf("专车 ", "上门接宠 ", "300元", "60.00元", "240.00元", "60.00元"),
            listOf(R.id.tv_trans_way, R.id.tv_services, R.id.tv_total_price, R.id.tv_first_price, R.id.tv_last_price,
                R.id.tv_first_price_bottom).map { page.text(it) })
        // Submitting with no payment method chosen only shows a toast.
        pay.click(R.id.tv_submit)
        assertEquals("请选择支付方式", lastToast())

        pay.click(R.id.rl_alipay)
        pay.click(R.id.tv_submit)
        // The alipay path ends with the cancel toast.
        idleUntil { lastToast() == "取消支付" }

        pay.click(R.id.rl_wechat_pay)
        pay.click(R.id.tv_submit)
        // Without the WeChat client, a toast is shown and the result arrives through
        // WXPayEntryActivity.onResp: errCode −1 shows errStr as a toast and finishes that screen.
        idleUntil { lastToast() == "您尚未安装微信客户端" }
        val wechat = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        wechat.onResp(PayResp().apply { errCode = -1; errStr = "签名错误" })
        assertEquals("签名错误", lastToast())
        assertTrue(wechat.isFinishing)
        pay.click(R.id.tv_submit)
        idleUntil { lastToast() == "您尚未安装微信客户端" }
        // errCode 0 starts PaySuccessActivity and finishes the confirm screen.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        next(pay, PaySuccessActivity::class.java)
        assertTrue(pay.isFinishing)
    }

    @Test
    fun ratingNeedsStarsAndSatisfactionAndShowsTheSameStars() {
        val list = open(MyOrderListActivity::class.java, "type" to 3)
        val rated = order(list, 5)
        // Rated order 5 on tab 3 shows the contact and comment buttons.
        assertEquals(listOf(R.id.tv_contact, R.id.tv_comment), rated.shown())
        rated.click(R.id.tv_comment)
        val comment = open(CommentActivity::class.java, next(list, CommentActivity::class.java))
        val page = comment.window.decorView
        assertEquals(listOf("安心宠物托运", "98"), listOf(page.text(R.id.tv_company), page.text(R.id.tv_reputation)))
        // Submit checks for stars first and for satisfaction second, each with its own toast.
        comment.click(R.id.tv_submit)
        assertEquals("请给本次服务评价个星级吧~", lastToast())
        comment.click(R.id.iv_star4)
        comment.click(R.id.tv_submit)
        assertEquals("请给本次服务满意度做个评价吧~", lastToast())
        comment.click(R.id.rl_satisfaction)
        comment.click(R.id.tv_submit)
        val done = open(CommentSuccessActivity::class.java, next(comment, CommentSuccessActivity::class.java)).window.decorView
        // Tapping the fourth star selects stars 1 to 4, and the success screen shows four selected
        // stars and one unselected.
        assertEquals(List(4) { R.mipmap.ic_comment_select } + R.mipmap.ic_comment_unselect, done.lit())

        // After rating, order 5 no longer appears on page 1 of the type 3 list.
        assertTrue(fetch(RetrofitClient.retrofitClient.getServiceApi(false).getMyOrderList(3, 1)).orders.none { it.id == 5L })
    }
}
