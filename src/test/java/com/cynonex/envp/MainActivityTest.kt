/*
 * Checks MainActivity's method channel the way the Dart side calls it. An unknown method answers
 * not-implemented. init stores the project configuration in MidwareHelper and initialises the SDK,
 * but only when both phone and project_info are given. start_monitor and fire_location each answer
 * 1 and start their screen with the call's arguments as extras. Each test resets the static
 * MidwareHelper.configure and builds a fresh activity, so configuration from one test never
 * reaches another.
 */
package com.cynonex.envp

import com.cynonex.envp.monitor.FireMonitorActivity
import com.cynonex.envp.monitor.MidwareHelper
import com.cynonex.envp.monitor.MonitorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Cleared first so that the assertNull in the ignored-init test depends only on that
        // test's own calls.
        MidwareHelper.configure = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun theAppStartsAndMainActivityTakesTheChannel() {
        assertSame(RuntimeEnvironment.getApplication(), EnvpApplication.instance())
        // callChannel collects answers synchronously, so an unknown method leaves exactly one
        // recorded NOT_IMPLEMENTED.
        assertEquals(listOf(NOT_IMPLEMENTED), activity.callChannel("unknown", mapOf()))
    }

    @Test
    fun initKeepsTheConfigurationAndInitialisesTheSdk() {
        val answers = activity.callChannel("init", mapOf("phone" to "13800000000", "project_info" to PROJECT_INFO))
        assertEquals(listOf(null), answers)
        assertEquals("key-1", MidwareHelper.ezAppKey())
        assertEquals("token-1", MidwareHelper.ezToken())
        val app = RuntimeEnvironment.getApplication()
        // The SDK's log line carries the key read from ez_app_key and the application object,
        // which shows that initLib received both.
        assertTrue(ShadowLog.getLogsForTag("EZOpenSDK").any { it.msg == "initLib appKey: key-1, application: $app" })
    }

    @Test
    fun initWithoutPhoneOrProjectInfoIsIgnored() {
        // Either argument alone still answers null, yet configure stays null and nothing is logged
        // under the SDK tag.
        assertEquals(listOf(null), activity.callChannel("init", mapOf("project_info" to PROJECT_INFO)))
        assertEquals(listOf(null), activity.callChannel("init", mapOf("phone" to "13800000000")))
        assertNull(MidwareHelper.configure)
        assertTrue(ShadowLog.getLogsForTag("EZOpenSDK").isEmpty())
    }

    @Test
    fun startMonitorAnswersOneAndOpensTheMonitorScreen() = assertOpens("start_monitor", MonitorActivity::class.java)

    @Test
    fun fireLocationAnswersOneAndOpensTheFireScreen() = assertOpens("fire_location", FireMonitorActivity::class.java)

    private fun assertOpens(method: String, screen: Class<*>) {
        val answers = activity.callChannel(method, mapOf("endpoint_id" to "e1", "project_id" to "gjjkzx", "devices" to DEVICES))
        assertEquals(listOf(1), answers)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        // The channel's endpoint_id argument arrives in the intent under the extra name
        // "endpoint".
        assertEquals("e1", intent.getStringExtra("endpoint"))
        assertEquals("gjjkzx", intent.getStringExtra("project_id"))
        assertEquals(DEVICES, intent.getStringExtra("devices"))
    }
}
