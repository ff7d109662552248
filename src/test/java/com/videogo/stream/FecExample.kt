package com.videogo.stream

import android.os.Looper
import com.videogo.openapi.EZOpenSDK
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Fisheye live play as the SDK's host drives it: start, surfaces, correction mode 0 with a drag and
 * a pinch, mode 1 with a drag, close and stop. Run with: mvn -B test -Dtest=FecExample
 */
@RunWith(RobolectricTestRunner::class)
class FecExample {
    @Test
    fun run() {
        // The SDK is initialised before any play is made.
        EZOpenSDK.initLib(RuntimeEnvironment.getApplication(), "example-key")
        val handler = RecordingHandler()
        val play = newPlay(handler, "D100")
        play.start()
        // The idle delivers the start's message to the handler.
        shadowOf(Looper.getMainLooper()).idle()
        // the stream engine reports the video size
        play.handleVideoSizeChange(1920, 1080)

        play.openFecCorrect(0, 3, false)
        show("mode 0 opened", play)
        // Window 1 moves 72 / 360 = 0.2 across and 36 / 360 = 0.1 down, to (0.9, 0.4).
        play.onFecTouchDown(1, 252f, 108f)
        play.onFecTouchMove(1, 324f, 144f)
        show("window 1 dragged from (252,108) to (324,144)", play)
        play.onFecTouchStartScale(0, 1f)
        // Scale 2 against a maximum of 4 gives zoom 0.25.
        play.onFecTouchScale(0, 2f, 4f)
        show("window 0 pinched to 2x (max 4)", play)

        play.openFecCorrect(1, 3, false)
        play.onFecTouchDown(0, 100f, 100f)
        // In mode 1 a 90 px drag gives wideScanOffset 90.
        play.onFecTouchMove(0, 190f, 100f)
        show("mode 1 opened, dragged 90 px", play)
        play.closeFecCorrect(false)
        show("closed", play)
        play.stop()
        shadowOf(Looper.getMainLooper()).idle()
        handler.messages.forEach { println("message ${it.what} arg1 ${it.arg1} obj ${it.obj}") }
    }

    private fun show(step: String, play: EZFecRealPlay) {
        println(step)
        // A port of -1 is a window not in use in the current mode.
        play.ports().filter { it != -1 }.forEach { port ->
            val p = play.mediaPlayer.getParamFEC(port)
            println("  port $port: centre (${p.ptzParam.x}, ${p.ptzParam.y}) zoom ${p.zoom} offset ${p.wideScanOffset}")
        }
    }
}
