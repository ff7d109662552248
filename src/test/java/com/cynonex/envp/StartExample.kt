package com.cynonex.envp

import android.os.Looper
import com.cynonex.envp.monitor.FireMonitorActivity
import com.cynonex.envp.monitor.MonitorActivity
import com.videogo.openapi.EZPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: Android creates EnvpApplication and MainActivity, the Dart side calls init, then
 * start_monitor and fire_location, and each screen that a call opened shows its cameras and plays.
 * Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        println("init $PROJECT_INFO\ndevices $DEVICES")
        // Both screens keep the playing camera in cameraID on the class, so it is read from there
        // rather than from the activity.
        show("start_monitor", MonitorActivity::class.java) { it.player to MonitorActivity.cameraID }
        show("fire_location", FireMonitorActivity::class.java) { it.player to FireMonitorActivity.cameraID }
    }

    private fun <T : android.app.Activity> show(method: String, screen: Class<T>, playing: (T) -> Pair<EZPlayer?, String>) {
        val activity = openFromChannel(method, screen).get()
        println("$method opened ${screen.simpleName}")
        waitFor { activity.rows().isNotEmpty() }
        println("  cameras listed: ${activity.rows().map { it.text }}")
        val (player, cameraID) = playing(activity)
        // A player is made either from an ezopen URL or from a serial and channel number; show
        // whichever one it has.
        val madeFor = player?.url ?: "hub ${player?.deviceSerial} index ${player?.cameraNo}"
        println("  playing camera $cameraID, player made for $madeFor, verify code ${player?.playVerifyCode}")
        // Playing waits for the surface, so the error text here is still the loading message.
        activity.createSurface()
        println("  surface created, error text: '${activity.errorText()}'")
        // The player answers through the main looper; isPlaying only turns true after this idle.
        shadowOf(Looper.getMainLooper()).idle()
        println("  player answered, playing: ${player?.isPlaying}, error text: '${activity.errorText()}'")
    }
}
