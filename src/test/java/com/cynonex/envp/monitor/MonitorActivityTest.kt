/*
 * Tests MonitorActivity after it has been opened through start_monitor. The tests cover row names
 * and highlighting, a player that exists before its surface and plays once the surface is created,
 * error texts by code, switching cameras from the list, network loss, test mode and an empty
 * device list. EzOpenHelper.isTest is a field on a shared object, so it is reset after every test.
 */
package com.cynonex.envp.monitor

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.SurfaceView
import com.cynonex.envp.R
import com.cynonex.envp.createSurface
import com.cynonex.envp.errorText
import com.cynonex.envp.loseNetwork
import com.cynonex.envp.openFromChannel
import com.cynonex.envp.rows
import com.cynonex.envp.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonitorActivityTest {
    private val green = Color.parseColor("#ff00FF7F")

    @After
    fun leaveTestMode() {
        EzOpenHelper.isTest = false
    }

    /**
     * Gives a screen that is already playing its first camera: two rows, a created surface and an
     * idled main looper.
     */
    private fun openPlaying(): MonitorActivity {
        val screen = openFromChannel("start_monitor", MonitorActivity::class.java).get()
        waitFor { screen.rows().size == 2 }
        screen.createSurface()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun listsTheCamerasAndPlaysTheFirstOnceItsSurfaceExists() {
        val screen = openFromChannel("start_monitor", MonitorActivity::class.java).get()
        waitFor { screen.rows().map { it.text.toString() } == listOf("大门", "仓库") }
        assertEquals(green, screen.rows()[0].currentTextColor)
        val player = screen.player!!
        // The hub camera is played by hub serial, with channel 3 (hub_index 2 plus one for gjjkzx)
        // and its own verify code.
        assertEquals("H001", player.deviceSerial)
        assertEquals(3, player.cameraNo)
        assertEquals("ABCDEF", player.playVerifyCode)

        screen.createSurface()
        // Once the surface exists, the loading text shows until the main looper runs the player's
        // answer. The text is then cleared, with the camera playing and sound on.
        assertEquals("请稍等，加载中...", screen.errorText())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", screen.errorText())
        assertTrue(player.isPlaying && player.isSoundOpen)

        val operateLayout = screen.findViewById<View>(R.id.operateLayout)
        // Each tap on the surface toggles operateLayout between invisible and visible.
        screen.findViewById<SurfaceView>(R.id.playSurface).performClick()
        assertEquals(View.INVISIBLE, operateLayout.visibility)
        screen.findViewById<SurfaceView>(R.id.playSurface).performClick()
        assertEquals(View.VISIBLE, operateLayout.visibility)
        screen.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aFailureShowsTheMessageOfItsCodeOrUnknown() {
        // An empty token makes the play fail with code 400902, and the screen shows that code's
        // message from ERROR_CODE.
        val noToken = """{"id":"prj1","ez_app_key":"key-1","ez_app_token":""}"""
        val screen = openFromChannel("start_monitor", MonitorActivity::class.java, projectInfo = noToken).get()
        screen.createSurface()
        waitFor { screen.errorText() == EzOpenHelper.ERROR_CODE[400902] }
        // Code 1 is not in ERROR_CODE, so the fallback text is shown.
        screen.dealPlayErrorCode(1)
        waitFor { screen.errorText() == "未知异常" }
    }

    @Test
    fun aTapOnAnotherRowPlaysThatCameraAndMovesTheHighlight() {
        val screen = openPlaying()
        val first = screen.player!!
        screen.rows()[1].parent.let { it as View }.performClick()
        // The old player is released as soon as another row is tapped.
        assertTrue(first.isReleased)
        val second = screen.player!!
        assertEquals("ezopen://GHIJKL@open.ys7.com/C002/1.live", second.url)
        assertEquals("GHIJKL", second.playVerifyCode)
        // The new player starts once the looper runs, with no new surface, because the existing
        // surface is reused.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(second.isPlaying)
        assertEquals(listOf(Color.WHITE, green), screen.rows().map { it.currentTextColor })
    }

    @Test
    fun losingTheNetworkStopsAndReleasesThePlayer() {
        val screen = openPlaying()
        val player = screen.player!!
        loseNetwork()
        assertFalse(player.isPlaying)
        assertTrue(player.isReleased)
        assertNull(screen.player)
    }

    @Test
    fun testModeListsFourChannelsOfTheTestDevice() {
        // In test mode DEVICES is ignored. Four rows list channels 1 to 4 of testDeviceSerial, and
        // tapping the third row plays channel 3.
        EzOpenHelper.isTest = true
        EzOpenHelper.testDeviceSerial = "T0001"
        val screen = openFromChannel("start_monitor", MonitorActivity::class.java).get()
        waitFor { screen.rows().size == 4 }
        assertEquals((1..4).map { "测试监控: $it" }, screen.rows().map { it.text.toString() })
        assertEquals("T0001" to 1, screen.player!!.let { it.deviceSerial to it.cameraNo })
        (screen.rows()[2].parent as View).performClick()
        assertEquals("T0001" to 3, screen.player!!.let { it.deviceSerial to it.cameraNo })
    }

    @Test
    fun anEmptyDevicesArrayGivesNoPlayer() {
        // With an empty device array no player is made, and creating the surface shows no error
        // text.
        val screen = openFromChannel("start_monitor", MonitorActivity::class.java, devices = "[]").get()
        screen.createSurface()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.player)
        assertEquals("", screen.errorText())
    }
}
