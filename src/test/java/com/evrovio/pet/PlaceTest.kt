/*
 * One Robolectric test takes MapSelect1Activity through each way of setting a place: the location
 * fix, the three-level region picker, a map tap, and the search in MapSelect2Activity. It then
 * checks the extras returned to the calling form. A second test sets the pet.location system
 * property to empty and checks that a search still returns a result. The property is cleared in
 * finally so later tests do not see it.
 */
package com.evrovio.pet

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.MapView
import com.evrovio.pet.activity.MapSelect1Activity
import com.evrovio.pet.activity.MapSelect2Activity
import com.evrovio.pet.adapter.LocationListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Job 9: the place comes from the location fix, the region picker, a map tap and the address search. */
@RunWith(RobolectricTestRunner::class)
class PlaceTest {
    @Before
    fun server() {
        Backend.server
    }

    @Test
    fun placeFromFixPickerTapAndSearchReturnsToTheForm() {
        // The resultCode extra, 101, comes back as the activity's result code when the form is
        // submitted.
        val a = Robolectric.buildActivity(MapSelect1Activity::class.java,
            Intent(context(), MapSelect1Activity::class.java).putExtra("resultCode", 101)).setup().get()
        val city = a.findViewById<TextView>(R.id.ed_city)
        val submit = a.findViewById<View>(R.id.tv_submit)
        // Submitting with no region only shows a toast.
        submit.performClick()
        assertEquals("请选择省市区信息", lastToast())
        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        shadowOf(a.application).grantPermissions(fine)
        // The test calls onRequestPermissionsResult itself with request code 100 after granting
        // the permission, and the city is then filled from the fix.
        a.onRequestPermissionsResult(100, arrayOf(fine), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleUntil { city.text.toString() == "上海市上海市黄浦区" }
        // With a region but no street address, the address toast comes next.
        submit.performClick()
        assertEquals("请输入详细街道地址", lastToast())

        city.performClick()
        // The picker runs province, then city, then district: each pair is the index to click and
        // the items expected, so 2, 1 and 0 pick 浙江省, 宁波市 and 海曙区, and their joined names become
        // the city text.
        for ((item, shown) in listOf(2 to listOf("北京市", "上海市", "浙江省", "广东省", "四川省"),
                1 to listOf("杭州市", "宁波市"), 0 to listOf("海曙区"))) {
            idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(shown, picker.items.map { it.toString() })
            picker.clickOnItem(item)
        }
        assertEquals("浙江省宁波市海曙区", city.text.toString())
        // Both the city field and iv_choose open the picker, and neither is disabled afterwards.
        for (opener in listOf(city, a.findViewById<View>(R.id.iv_choose))) {
            opener.performClick()
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
            assertTrue(opener.isEnabled)
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        }

        val rl = a.findViewById<ViewGroup>(R.id.rl_map)
        val map = (0 until rl.childCount).map { rl.getChildAt(it) }.filterIsInstance<MapView>().single()
        // An ACTION_UP 80 px right of the map's centre acts as a tap; it adds one overlay, and the
        // city text is filled again from that point.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.width / 2f + 80, map.height / 2f, 0))
        assertEquals(1, map.map.overlays.size)
        idleUntil { city.text.toString() == "上海市上海市黄浦区" }

        a.findViewById<View>(R.id.tv_select_hint).performClick()
        // The search screen is built from the intent that tv_select_hint started.
        val s = Robolectric.buildActivity(MapSelect2Activity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val rv = s.findViewById<RecyclerView>(R.id.rv_location)
        val rows = rv.adapter as LocationListAdapter
        fun names() = (0 until rows.itemCount).map { rows.getItem(it).name }
        val nearby = listOf("金门大酒店", "大沽路小区", "第一百货商场")
        // The nearby list loads from the current place before any search is typed.
        idleUntil { names() == nearby }
        shadowOf(Looper.getMainLooper()).idle()
        // Each row's description shows the distance with two decimals, "m | ", then the address.
        assertTrue(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_desc).text
            .matches(Regex("\\d+\\.\\d\\dm \\| 上海市黄浦区南京西路108号")))
        val search = s.findViewById<TextView>(R.id.ed_search)
        val clear = s.findViewById<View>(R.id.iv_clear)
        search.text = "博物馆"
        // Moving the clock 600 ms lets the pending search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(listOf("上海博物馆"), names())
        // Clearing restores the nearby list, empties the search field and hides the clear button.
        clear.performClick()
        idleUntil { names() == nearby }
        assertEquals(listOf("", View.GONE), listOf(search.text.toString(), clear.visibility))
        search.text = "博物馆"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Picking a row and submitting finishes the search screen and writes the address back into
        // the form.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        s.findViewById<View>(R.id.tv_submit).performClick()
        assertTrue(s.isFinishing)
        assertEquals("人民大道201号上海博物馆", a.findViewById<TextView>(R.id.ed_address).text.toString())

        submit.performClick()
        val back = shadowOf(a).resultIntent
        assertEquals(101, shadowOf(a).resultCode)
        // The returned extras hold the city, address, three region ids and coordinates; the
        // longitude key is read as "longtitude".
        assertEquals(listOf("上海市上海市黄浦区", "人民大道201号上海博物馆", 310000L, 310100L, 310101L, 31.2286, 121.4755),
            listOf(back.getStringExtra("city"), back.getStringExtra("address"), back.getLongExtra("province_id", 0),
                back.getLongExtra("city_id", 0), back.getLongExtra("area_id", 0), back.getDoubleExtra("latitude", 0.0),
                back.getDoubleExtra("longtitude", 0.0)))
    }

    @Test
    fun aFailedFixKeepsTheDefaultCityForSearches() {
        System.setProperty("pet.location", "")
        try {
            shadowOf(context() as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val s = Robolectric.buildActivity(MapSelect2Activity::class.java).setup().get()
            // Idling lets the screen's location attempt settle before the search is typed.
            shadowOf(Looper.getMainLooper()).idle()
            val rows = s.findViewById<RecyclerView>(R.id.rv_location).adapter as LocationListAdapter
            s.findViewById<TextView>(R.id.ed_search).text = "图书馆"
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            assertEquals(listOf("深圳图书馆"), (0 until rows.itemCount).map { rows.getItem(it).name })
        } finally {
            System.clearProperty("pet.location")
        }
    }
}
