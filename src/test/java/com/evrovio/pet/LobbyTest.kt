/*
 * Exercises MainActivity's lobby and publish tabs against the Backend server. It pages through
 * every lobby order, including a page that fails during an outage and must be asked for again. It
 * then checks row texts, the common order detail and its publish button, and pull-to-refresh. It
 * also checks that a new MainActivity opens on home and that the publish cards require login.
 */
package com.evrovio.pet

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrovio.pet.activity.CommonOrderDetailActivity
import com.evrovio.pet.activity.InlandConsignActivity
import com.evrovio.pet.activity.InternationConsignActivity
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.adapter.LobbyListAdapter
import com.evrovio.pet.network.RetrofitClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs 7 and 8: the lobby's paged orders with their detail, and the publish tab. */
@RunWith(RobolectricTestRunner::class)
class LobbyTest {
    @Before
    fun server() {
        Backend.server
    }

    /**
     * Builds a fresh MainActivity and switches it to the given tab.
     */
    private fun main(tab: Int) = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { it.findViewById<View>(tab).performClick() }

    /**
     * 300 ms of looper time lets scrolling, layout and load-more callbacks run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Takes the next started intent; !! fails the test if nothing was started.
     */
    private fun opened(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test
    fun lobbyPagesToTheEmptyPageRefreshesAndOpensTheDetail() {
        val main = main(R.id.rl_lobby)
        val rv = main.findViewById<RecyclerView>(R.id.rv_lobby)
        val adapter = rv.adapter as LobbyListAdapter
        // Order ids as the adapter now holds them, skipping rows without an item.
        fun ids() = (0 until adapter.itemCount).mapNotNull { adapter.getItem(it)?.id }
        fun row(id: Long): View {
            rv.scrollToPosition(ids().indexOf(id))
            settle()
            // Scrolls first because the RecyclerView binds only rows near the screen; !! fails if
            // the row was not laid out.
            return rv.findViewHolderForAdapterPosition(ids().indexOf(id))!!.itemView
        }
        fun texts(v: View, vararg tv: Int) = tv.map { v.findViewById<TextView>(it).text.toString() }
        // The first page holds ten orders.
        idleUntil { ids().size == 10 }
        // A page that fails to load is asked for again, not skipped.
        val loading = BaseQuickAdapter::class.java.getDeclaredField("loading").apply { isAccessible = true }
        outage {
            // Reaching row 9, the last of page one, asks for page two while the server is down.
            rv.scrollToPosition(9)
            settle()
            idleUntil { !loading.getBoolean(adapter) }
        }
        adapter.notifyItemChanged(9) // the stand-in adapter has no retry footer; binding the last row again retries
        // The expected page two is fetched straight from the server, for comparison with what the
        // list appends.
        val page2 = fetch(RetrofitClient.retrofitClient.getServiceApi(false).lobbyList("", 2)).data!!.map { it.id }
        // Waits until page two's rows follow the first ten.
        idleUntil { ids().size >= 10 + page2.size }
        assertEquals(page2, ids().subList(10, 10 + page2.size))
        // Other tests' orders are newer than the seed's; seed order 6 is the oldest, so the last.
        while (ids().last() != 6L) {
            // Each scroll to the end asks for the next page, until the oldest seed order 6 is
            // last.
            rv.scrollToPosition(ids().size - 1)
            settle()
        }
        val all = ids()
        // No id appears twice, so no page was appended twice.
        assertEquals(all.distinct(), all)
        // All twelve seed orders, ids 1 to 12, were reached.
        assertTrue(all.containsAll((1L..12L).toList()))
        // Real sleeps let late responses arrive; further scrolls past the end must add nothing.
        repeat(3) { rv.scrollToPosition(ids().size - 1); settle(); Thread.sleep(100) }
        assertEquals(all, ids())

        val cells = intArrayOf(R.id.tv_from_city, R.id.tv_to_city, R.id.tv_type, R.id.tv_time)
        // Expected from, to, type and time texts of rows 11 and 12 as the list shows them.
        assertEquals(listOf("北京市朝阳", "美国加利福", "猫猫", "2024-03-09 09:00:00"), texts(row(11), *cells))
        assertEquals(listOf("杭州市西湖区", "深圳市南山区", "狗狗", "2024-03-10 09:00:00"), texts(row(12), *cells))
        row(1).performClick()
        // The detail screen is built from the intent the row click started.
        val detail = Robolectric.buildActivity(CommonOrderDetailActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        idleUntil { detail.findViewById<TextView>(R.id.tv_order_no).text.isNotEmpty() }
        // The expected texts follow the same order as the ids passed to texts; ways and services
        // are each followed by a space.
        assertEquals(listOf("PT202403010900001", "2024-03-01 09:00:00", "杭州市西湖区", "2024-03-10", "北京市朝阳区", "张三",
            "13800000000", "咪咪", "2岁", "猫猫", "1", "4 KG", "空运 专车 ", "上门接宠 送宠到家 ", "是", "是", "怕生"),
            texts(detail.window.decorView, R.id.tv_order_no, R.id.tv_order_time, R.id.tv_start_city, R.id.tv_trans_time,
                R.id.tv_end_city, R.id.tv_contact_person, R.id.tv_contact_phone, R.id.tv_nickname, R.id.tv_age,
                R.id.tv_type, R.id.tv_number, R.id.tv_weight, R.id.tv_consign_type, R.id.tv_service_list,
                R.id.tv_sterilization, R.id.tv_vaccines, R.id.tv_remark))
        val publish = detail.findViewById<View>(R.id.tv_publish)
        publish.performClick()
        // Publishing again from a detail goes to login first when logged out.
        assertEquals(LoginActivity::class.java.name, opened(detail))
        login("13900000020")
        publish.performClick()
        assertEquals(InlandConsignActivity::class.java.name, opened(detail))
        // Logged in, it opens the domestic form and the detail screen closes.
        assertTrue(detail.isFinishing)

        rv.scrollToPosition(0)
        main.findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        idleUntil { ids().size == 10 }
        // Refresh brings the list back to the first ten ids seen before, replacing the loaded
        // pages rather than appending to them.
        assertEquals(all.take(10), ids())
    }

    @Test
    fun aNewMainStartsOnHomeWhicheverTabTheLastOneShowed() {
        main(R.id.rl_lobby)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first MainActivity was left on the lobby, yet the new one marks home active in the
        // highlight colour.
        assertEquals(Color.parseColor("#f36963"), again.findViewById<TextView>(R.id.tv_home).currentTextColor)
        again.findViewById<View>(R.id.rl_lobby).performClick()
        settle()
        assertTrue(again.findViewById<View>(R.id.rv_lobby).isShown)
    }

    @Test
    fun publishCardsOpenTheFormsOrLogin() {
        val main = main(R.id.rl_publish)
        fun open(card: Int): String {
            main.findViewById<View>(card).performClick()
            return opened(main)
        }
        // Both cards send a logged-out user to login.
        assertEquals(listOf(LoginActivity::class.java.name, LoginActivity::class.java.name),
            listOf(open(R.id.cv_guonei), open(R.id.cv_guoji)))
        login("13900000021")
        // After login the cards open the domestic and the international form.
        assertEquals(listOf(InlandConsignActivity::class.java.name, InternationConsignActivity::class.java.name),
            listOf(open(R.id.cv_guonei), open(R.id.cv_guoji)))
    }
}
