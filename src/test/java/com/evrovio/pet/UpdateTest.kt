/*
 * Runs MainActivity under Robolectric against the test server and checks what its update check
 * shows. A newer version gives a dialog with a title, release notes and two buttons. Once the
 * installed versionName equals the offered one, no new dialog or toast follows. A forced version
 * parses as not ignorable, and a check that cannot reach the server shows its error as a toast,
 * with no dialog.
 */
package com.evrovio.pet

import android.app.AlertDialog
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.network.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** Job 3: update check. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Before
    fun start() {
        // Reading server starts it once and sets pet.server, so this has to happen before initAll
        // runs.
        Backend.server
        MyApplication.getInstances().initAll()
    }

    @Test
    fun anotherVersionIsOfferedTheSameIsNot() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("发现新版本：1.1.0", shadowOf(offer).title)
        assertEquals("1. 新增国际托运\n2. 修复已知问题", shadowOf(offer).message)
        assertEquals(listOf("以后再说", "忽略此版本"),
            listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL).map { offer.getButton(it).text.toString() })

        // The installed versionName now equals the offered 1.1.0, so the second check has nothing
        // newer to offer.
        shadowOf(context().packageManager).getInternalMutablePackageInfo(context().packageName).versionName = "1.1.0"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // No dialog is expected this time, so the test waits for the XUpdate log line carrying
        // code=2004 instead.
        idleUntil { ShadowLog.getLogsForTag("XUpdate").any { "code=2004" in it.msg } }
        // The first offer is still the latest dialog, so the second launch showed none.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog())
        assertNull(lastToast())
    }

    @Test
    fun aForcedUpdateIsNotIgnorable() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val forced = main.CustomUpdateParser().parseJson(
            """{"code":0,"version":{"name":"2.0.0","content":"","url":"","is_force":true}}""")
        assertEquals(listOf(true, false), listOf(forced.isForce, forced.isIgnorable))
    }

    @Test
    fun aFailedCheckIsShown() {
        // Touching serviceApi before the property changes builds it while pet.server still names
        // the test server, so only later reads get the unreachable port 1.
        RetrofitClient.serviceApi
        System.setProperty("pet.server", "http://127.0.0.1:1")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            idleUntil { lastToast() != null }
        } finally {
            // Restored even when the block throws, so later tests reach the test server again.
            System.setProperty("pet.server", Backend.server.url)
        }
        assert(lastToast()!!.startsWith("UpdateError{code=2000")) { lastToast()!! }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
