/*
 * Drives FireMonitorActivity after it has been opened through the fire_location call. The tests
 * cover the camera list and its highlight, playback, camera turning by fling, network loss, live
 * records arriving over EventBus, and app exit. Turning commands are never read from the player:
 * they are checked through the SDK's log lines under the EZOpenSDK tag, so order and arguments
 * come from those logs. Each test opens a fresh screen and takes it through pause, stop and
 * destroy afterwards.
 */
package com.cynonex.envp.monitor

import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.cynonex.envp.EnvpApplication
import com.cynonex.envp.R
import com.cynonex.envp.createSurface
import com.cynonex.envp.errorText
import com.cynonex.envp.loseNetwork
import com.cynonex.envp.openFromChannel
import com.cynonex.envp.rows
import com.cynonex.envp.waitFor
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FireMonitorActivityTest {
    private val green = Color.parseColor("#ff00FF7F")
    private lateinit var controller: ActivityController<FireMonitorActivity>
    private val screen get() = controller.get()

    @Before
    fun open() {
        // the monitor screen was last opened for another endpoint and camera
        MonitorActivity.endpointID = "e0"
        MonitorActivity.cameraID = "e0#CAMERA9"
        controller = openFromChannel("fire_location", FireMonitorActivity::class.java)
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    private fun ptzCommands() = ShadowLog.getLogsForTag("EZOpenSDK").map { it.msg }.filter { it.startsWith("controlPTZ") }

    private fun touch(action: Int, downTime: Long, time: Long, x: Float, y: Float) =
        screen.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0))

    /**
     * A swipe with dx 200 moves x through 310, 360 and 410 at 10 ms steps, then lifts at 460 after
     * 40 ms. That is about 5000 px/s, well above the 1500 threshold for a fling.
     */
    private fun swipe(dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, t, t, 260f, 200f)
        for (i in 1..3) touch(MotionEvent.ACTION_MOVE, t, t + 10L * i, 260f + dx * i / 4, 200f + dy * i / 4)
        touch(MotionEvent.ACTION_UP, t, t + 40, 260f + dx, 200f + dy)
    }

    @Test
    fun playsTheFirstCameraAndAFlingTurnsTheSelectedCamera() {
        // Only two rows appear, because the smoke sensor in DEVICES is not listed. The first row
        // starts highlighted.
        waitFor { screen.rows().size == 2 }
        assertEquals(listOf(green, Color.WHITE), screen.rows().map { it.currentTextColor })
        assertEquals("e1", screen.selectMonitorInfo!!.endpointID)
        screen.createSurface()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.player!!.isPlaying)
        assertEquals("", screen.errorText())

        swipe(200f, 0f)
        waitFor { ptzCommands().size == 2 }
        // The first camera has hub_index 2, but the command goes to H001 with channel 3, the
        // number that formatCameraList gives for project gjjkzx. Each fling sends a START followed
        // by a STOP.
        assertEquals(listOf("controlPTZ H001 3 EZPTZCommandRight EZPTZActionSTART 1",
            "controlPTZ H001 3 EZPTZCommandRight EZPTZActionSTOP 0"), ptzCommands())

        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, t, t, 260f, 200f)
        touch(MotionEvent.ACTION_UP, t, t + 50, 260f, 200f)
        // Waiting past the double-tap timeout lets the single tap be confirmed, and the confirmed
        // tap hides operateLayout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100L))
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.operateLayout).visibility)

        (screen.rows()[1].parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The second camera is an slb camera, so its player is built from a URL made of vcode and
        // serial.
        assertEquals("ezopen://GHIJKL@open.ys7.com/C002/1.live", screen.player!!.url)
        assertTrue(screen.player!!.isPlaying)
        assertEquals(listOf(Color.WHITE, green), screen.rows().map { it.currentTextColor })
        swipe(0f, -200f)
        waitFor { ptzCommands().size == 4 }
        // Even while the slb camera is playing, turning goes to hub H001 with channel 1, which is
        // hub_index 0 plus one. A negative dy gives Up.
        assertEquals("controlPTZ H001 1 EZPTZCommandUp EZPTZActionSTART 1", ptzCommands()[2])
    }

    @Test
    fun onlyAFlingFasterThan1500TurnsTheCameraHorizontalFirst() {
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        // 2000 and -2000 on either axis give Right, Left, Down and Up. The equal diagonal (2000,
        // -2000) resolves to Right, so the horizontal axis is checked first. At 1400 neither axis
        // passes 1500, so nothing is sent: 5 STARTs and 10 lines in all.
        val flings = listOf(2000f to 0f, -2000f to 0f, 0f to 2000f, 0f to -2000f, 2000f to -2000f, 1400f to -1400f)
        flings.forEach { (vx, vy) -> screen.onFling(event, event, vx, vy) }
        waitFor { ptzCommands().size >= 10 }
        Thread.sleep(200)
        val started = ptzCommands().filter { it.endsWith("START 1") }.map { it.split(" ")[3] }
        val commands = listOf("Down", "Left", "Right", "Right", "Up").map { "EZPTZCommand$it" }
        // The STARTs are sorted because the commands may be logged in any order.
        assertEquals(commands, started.sorted())
        assertEquals(10, ptzCommands().size)
    }

    @Test
    fun losingTheNetworkStopsReleasesAndDropsThePlayer() {
        screen.createSurface()
        shadowOf(Looper.getMainLooper()).idle()
        val player = screen.player!!
        loseNetwork()
        assertTrue(player.isReleased && !player.isPlaying)
        // After network loss the old player is stopped and released, and the screen no longer
        // holds any player.
        assertNull(screen.player)
    }

    @Test
    fun liveRecordsAreReadForItsOwnEndpointOnly() {
        // the screen went to the background and came back
        controller.pause().stop().restart().resume()
        // Posts the same kind of JSONObject the screen receives: an endpoint_id and a records
        // object.
        fun post(endpoint: String, records: String) =
            EventBus.getDefault().post(JSONObject("""{"endpoint_id":"$endpoint","records":$records}"""))
        // EventBus catches a subscriber's exception and logs this line, so the count shows how
        // often the handler threw.
        fun failures() = ShadowLog.getLogsForTag("EventBus").count { it.msg.startsWith("Could not dispatch event") }

        // With pan, title and distance all present, the record is read without error.
        post("e1", """{"pan":10,"title":20,"distance":30}""")
        assertEquals(0, failures())
        // With title and distance missing, reading fails once.
        post("e1", """{"pan":10}""")
        assertEquals(1, failures())
        // A record for e2 is turned away before its records are read, so no failure is added and
        // "wrong endpoint." is logged.
        post("e2", """{"pan":10}""")
        assertEquals(1, failures())
        assertTrue(ShadowLog.getLogsForTag(FireMonitorActivity::class.java.name).any { it.msg == "wrong endpoint." })
    }

    @Test
    fun exitFinishesTheRegisteredScreens() {
        // The application's exit() finishes the screens registered with it, and the fire screen is
        // among them.
        EnvpApplication.instance().exit()
        assertTrue(screen.isFinishing)
    }
}
