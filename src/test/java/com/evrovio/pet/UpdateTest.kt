package com.evrovio.pet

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

        shadowOf(context().packageManager).getInternalMutablePackageInfo(context().packageName).versionName = "1.1.0"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { ShadowLog.getLogsForTag("XUpdate").any { "code=2004" in it.msg } }
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog())
        assertNull(lastToast())
    }

    @Test
    fun aFailedCheckIsShown() {
        RetrofitClient.serviceApi
        System.setProperty("pet.server", "http://127.0.0.1:1")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            idleUntil { lastToast() != null }
        } finally {
            System.setProperty("pet.server", Backend.server.url)
        }
        assert(lastToast()!!.startsWith("UpdateError{code=2000")) { lastToast()!! }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
