/*
 * Drives the domestic and international order screens under Robolectric against the Backend
 * server. Each form test logs in and presses submit before filling each field, checking the
 * refusal toast every time. It then publishes and reads the stored order back through the same
 * service interface the app uses. A third test submits while the form's lists could not load. The
 * login, idleUntil, fetch, outage and lastToast helpers are shared with the other test classes.
 */
package com.evrovio.pet

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evrovio.pet.activity.ConsignSuccessActivity
import com.evrovio.pet.activity.InlandConsignActivity
import com.evrovio.pet.activity.InternationConsignActivity
import com.evrovio.pet.activity.MapSelect1Activity
import com.evrovio.pet.activity.MyOrderDetailActivity
import com.evrovio.pet.bean.Order
import com.evrovio.pet.network.RetrofitClient
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date

/**
 * Pairs the toast expected while a field is still missing or wrong with the action that fills it.
 */
private typealias Step = Pair<String, () -> Unit>

/** Jobs 10 and 11: the domestic and international order forms. */
@RunWith(RobolectricTestRunner::class)
class ConsignTest {
    // Dates are compared as yyyy-MM-dd strings, so the time of day never affects the asserts.
    private val day = SimpleDateFormat("yyyy-MM-dd")

    @Before
    fun server() {
        // Only reads Backend.server, so its initialisation happens before any activity sends a
        // request.
        Backend.server
    }

    @Test
    fun domesticOrderRefusesEachEmptyFieldThenPublishesWithItsWaysAndServices() {
        // Each test logs in with its own number, so orders published here do not mix with other
        // tests' lookups.
        login("13900000010")
        val a = Robolectric.buildActivity(InlandConsignActivity::class.java).setup().get()
        // The form loads its three lists asynchronously. Waiting until all are set keeps the
        // refusals below about fields rather than about missing lists.
        idleUntil { a.mTransportBean != null && a.mServicesBean != null && a.mPetTypeBean != null }
        // The steps follow the order in which the form validates. Filling one field makes the next
        // refusal appear.
        refuseEach(a, listOf<Step>(
            "请选择出发地" to { place(a, R.id.tv_select_start_city, 100, 110000, 110100, 110105, "北京市朝阳区") },
            "请选择目的地" to { place(a, R.id.tv_select_end_city, 101, 330000, 330100, 330106, "杭州市西湖区") }
        ) + petSteps(a, false))
        // Car is clicked twice, toggling it on then off, so the ways stored are airplane and
        // railway. Services 1 and 3 give the two services asserted below.
        listOf(R.id.ll_airplane, R.id.ll_car, R.id.ll_car, R.id.ll_railway, R.id.ll_service1, R.id.ll_service3)
            .forEach { a.findViewById<View>(it).performClick() }
        val done = publish(a)
        assertEquals("国内宠物托运", done.getStringExtra("title"))

        // Type 1 is expected for the domestic form and 2 for the international one.
        val order = stored(done.getLongExtra("order_id", 0), 1)
        assertEquals(listOf("空运", "铁路"), order.transport_ways)
        assertEquals(listOf("上门接宠", "提供笼具"), order.services)
        assertEquals("北京市朝阳区", order.origin)
        assertEquals("杭州市西湖区", order.target)

        // Built from the same intent the form sent, so its title and order id come from those
        // extras.
        val success = Robolectric.buildActivity(ConsignSuccessActivity::class.java, done).setup().get()
        assertEquals("国内宠物托运", success.findViewById<SuperTextView>(R.id.stv_title).centerString)
        success.findViewById<View>(R.id.tv_detail).performClick()
        val detail = shadowOf(success).nextStartedActivity
        assertEquals(MyOrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(order.id, detail.getLongExtra("order_id", 0))
    }

    @Test
    fun internationalOrderAsksAboutTheChipAndPublishesAsType2() {
        login("13900000011")
        val a = Robolectric.buildActivity(InternationConsignActivity::class.java).setup().get()
        // The international form is waited on only for its pet type list.
        idleUntil { a.mPetTypeBean != null }
        refuseEach(a, listOf<Step>(
            "请输入出发地" to { type(a, R.id.ed_start_city, "北京") },
            "请输入目的地" to { type(a, R.id.ed_end_city, "东京") }
        ) + petSteps(a, true))
        val done = publish(a)
        assertEquals("国际宠物托运", done.getStringExtra("title"))

        val order = stored(done.getLongExtra("order_id", 0), 2)
        // Nothing was chosen on this form, so both lists come back empty.
        assertEquals(listOf<String>(), order.transport_ways)
        assertEquals(listOf<String>(), order.services)
        assertEquals("东京", order.target)
        // Chip item 0 gives 1. In stored, sterilisation item 0 gives 1 and vaccines item 1 gives
        // 0, so item 0 is the yes answer.
        assertEquals(1, order.is_chip)
    }

    @Test
    fun listsThatDidNotLoadEndTheSubmitWithAMessage() {
        login("13900000012")
        // Inside the outage the lists fail to load, so submit has to stop with a message.
        outage {
            val inland = Robolectric.buildActivity(InlandConsignActivity::class.java).setup().get()
            place(inland, R.id.tv_select_start_city, 100, 110000, 110100, 110105, "北京市朝阳区")
            place(inland, R.id.tv_select_end_city, 101, 330000, 330100, 330106, "杭州市西湖区")
            val abroad = Robolectric.buildActivity(InternationConsignActivity::class.java).setup().get()
            type(abroad, R.id.ed_start_city, "北京")
            type(abroad, R.id.ed_end_city, "东京")
            for ((a, chip) in listOf(inland to false, abroad to true)) {
                // All pet fields are filled directly; the refusals were checked in the tests
                // above.
                petSteps(a, chip).forEach { it.second() }
                val submit = a.findViewById<View>(R.id.tv_submit)
                submit.performClick()
                // Submit first shows a loading dialog.
                val loading = ShadowDialog.getLatestDialog()
                assertTrue(loading.isShowing)
                // One second of looper time lets the failure path run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                // After the failure the toast shows the server error, the dialog is dismissed and
                // submit is enabled again for a retry.
                assertEquals(listOf("服务器故障，请稍后再试", false, true), listOf(lastToast(), loading.isShowing, submit.isEnabled))
            }
        }
    }

    /** Before each step submit is refused with the step's message; the step then fills that field. */
    private fun refuseEach(a: Activity, steps: List<Step>) {
        // Submit is pressed before each fill, so each message is checked while its field is the
        // first one still missing.
        for ((message, fill) in steps) {
            a.findViewById<View>(R.id.tv_submit).performClick()
            assertEquals(message, lastToast())
            fill()
        }
    }

    // listOfNotNull drops the chip step for the domestic form. The 10-digit phone and the weight
    // 8.5 are entered first, so the form's format checks are seen refusing them before valid
    // values replace them.
    private fun petSteps(a: Activity, chip: Boolean): List<Step> = listOfNotNull(
        "请填写联系人" to { type(a, R.id.ed_person, "张三") },
        "请填写联系电话" to { type(a, R.id.ed_phone, "1381111222") },
        "请填写正确的联系电话" to { type(a, R.id.ed_phone, "13811112222") },
        "请选择托运时间" to { pickDate(a) },
        "请填写宠物昵称" to { type(a, R.id.ed_nickname, "旺财") },
        "请填写宠物年龄" to { type(a, R.id.ed_pet_age, "2") },
        "请选择宠物类型" to { pick(a, R.id.rl_pet_type, 1) },
        "请填写宠物数量" to { type(a, R.id.ed_pet_number, "1") },
        "请填写宠物重量" to { type(a, R.id.ed_pet_weight, "8.5") },
        "请填写正确的宠物年龄、数量和重量" to { type(a, R.id.ed_pet_weight, "8") },
        "请选择宠物是否绝育" to { pick(a, R.id.rl_sterilization, 0) },
        if (chip) "请选择宠物是否注射芯片" to { pick(a, R.id.rl_chip, 0) } else null,
        "请选择宠物是否注射疫苗" to { pick(a, R.id.rl_vaccines, 1) }
    )

    // Sets the text directly, without key events.
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)

    private fun pick(a: Activity, row: Int, item: Int) {
        a.findViewById<View>(row).performClick()
        // Answers the choice dialog the row opened with the item at that index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    }

    /** The picker offers today to a year ahead; the last day is chosen. */
    private fun pickDate(a: Activity) {
        a.findViewById<View>(R.id.rl_consign_time).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // One year from today, the picker's last allowed day.
        val end = Calendar.getInstance().apply { add(Calendar.YEAR, 1) }
        assertEquals(day.format(Date()), day.format(Date(dialog.datePicker.minDate)))
        assertEquals(day.format(end.time), day.format(Date(dialog.datePicker.maxDate)))
        // Sets the date on the dialog and then confirms it, as a user tapping OK would.
        dialog.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the date listener before the shown text is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(day.format(end.time), a.findViewById<TextView>(R.id.tv_consign_time).text.toString())
    }

    /** Answers the map screen as its submit does. */
    private fun place(a: Activity, button: Int, code: Int, province: Long, city: Long, area: Long, name: String) {
        a.findViewById<View>(button).performClick()
        val asked = shadowOf(a).nextStartedActivity
        assertEquals(MapSelect1Activity::class.java.name, asked.component!!.className)
        // The form asks with 100 for the start and 101 for the end, and names that code in the
        // resultCode extra.
        assertEquals(code, asked.getIntExtra("resultCode", 0))
        // Robolectric matches the request by its intent and delivers this intent to the form's
        // onActivityResult with code as the result code.
        shadowOf(a).receiveResult(asked, code, Intent().putExtra("city", name).putExtra("address", "1号")
            .putExtra("province_id", province).putExtra("city_id", city).putExtra("area_id", area)
            .putExtra("latitude", 30.2).putExtra("longtitude", 120.1))
    }

    private fun publish(a: Activity): Intent {
        a.findViewById<View>(R.id.tv_submit).performClick()
        // Lets the submit's delay pass before waiting for the next screen to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        // The form closes itself once it has moved on to the success screen.
        assertTrue(a.isFinishing)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ConsignSuccessActivity::class.java.name, next.component!!.className)
        return next
    }

    /** The order as the server keeps it: its type from my order list, the rest from its detail. */
    private fun stored(id: Long, type: Int): Order {
        val api = RetrofitClient.retrofitClient.getServiceApi(false)
        // single fails if the new order is missing from the first page of status 0, or appears
        // twice.
        assertEquals(type, fetch(api.getMyOrderList(0, 1)).orders.single { it.id == id }.type)
        val order = fetch(api.orderDetail(id)).order
        // The stored transport day must be the one pickDate chose, a year ahead.
        assertEquals(day.format(Calendar.getInstance().apply { add(Calendar.YEAR, 1) }.time), order.transport_at)
        // These values follow from petSteps: type item 1 gives "狗狗", sterilisation 1 and vaccines
        // 0.
        assertEquals(listOf("狗狗", "张三", "13811112222", 1, 0), listOf(order.pet_type, order.contact_name,
            order.contact_mobile, order.is_sterilization, order.is_vaccines))
        return order
    }
}
