package com.videogo.stream

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.videogo.openapi.ConfigLoader
import org.robolectric.shadows.ShadowSurfaceView

/** A surface holder of a set size, as the SDK's host hands to the correction windows. */
class SizedHolder(private val width: Int, private val height: Int) : ShadowSurfaceView.FakeSurfaceHolder() {
    /**
     * Touch pixels are measured against this frame, so on 360 x 360 a 72 px drag moves 0.2.
     */
    override fun getSurfaceFrame() = Rect(0, 0, width, height)
}

/** Keeps what the play sends to its handler. */
class RecordingHandler : Handler(Looper.getMainLooper()) {
    val messages = mutableListOf<Message>()

    override fun handleMessage(msg: Message) {
        // Copied because the looper recycles the original once handleMessage returns.
        messages.add(Message.obtain(msg))
    }
}

/** A play of channel 1 of a device, with four 360 x 360 correction surfaces. */
fun newPlay(handler: Handler, serial: String = "D100") =
    EZFecRealPlay(EZStreamParamHelp(serial, 1, handler), ConfigLoader.PlayConfig()).also {
        // Four holders, one for each window of correction mode 0.
        it.setSurfaceHolds(Array(4) { SizedHolder(360, 360) })
    }

/** The renderer ports of the correction windows, -1 where none. */
fun EZFecRealPlay.ports(): IntArray =
    EZFecRealPlay::class.java.getDeclaredField("fecSubPorts").apply { isAccessible = true }.get(this) as IntArray

fun EZFecRealPlay.param(window: Int) = mediaPlayer.getParamFEC(ports()[window])

/**
 * Rounds to four decimals so that float results like 0.7 + 0.2 compare equal to 0.9.
 */
private fun round(value: Float) = Math.round(value * 10000) / 10000f

fun EZFecRealPlay.centre(window: Int) = param(window).ptzParam.let { round(it.x) to round(it.y) }
