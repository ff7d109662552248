/*
 * Tests EZFecRealPlay's fisheye correction. start posts results to the handler. openFecCorrect
 * opens renderer windows on the given surfaces, and touch calls then move, pan, zoom or rotate
 * them. Failures are posted as messages and usually logged as well. Every play comes from newPlay,
 * with four 360 x 360 surfaces. State is read back through ports() and param(), and centres are
 * rounded to four decimals.
 */
package com.videogo.stream

import android.os.Looper
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZOpenSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EZFecRealPlayTest {
    private val handler = RecordingHandler()

    @Before
    fun initSdk() {
        // Every test needs the SDK initialised before a play is built.
        EZOpenSDK.initLib(RuntimeEnvironment.getApplication(), "key-1")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun started(serial: String = "D100") = newPlay(handler, serial).also { it.start(); idle() }

    private fun submittedLogs() = ShadowLog.getLogsForTag("EZDcLogManager").size

    @Test
    fun startsCorrectsMovesZoomsAndStops() {
        val play = newPlay(handler)
        assertTrue(play.start())
        // The 20 ms sleep makes the logged cost at least 20, and opId is the media player's uuid.
        Thread.sleep(20)
        idle()
        assertEquals(listOf(102), handler.messages.map { it.what })
        assertFalse(play.isOpen())
        with(play.ezLogStreamClientParams) {
            assertTrue(cost >= 20)
            assertEquals(0, via)
            assertEquals(0, errCd)
            assertEquals(play.mediaPlayer.uuid, opId)
        }

        play.openFecCorrect(0, 3, false)
        // Mode 0 opens four windows centred at the corners 0.3 and 0.7 of the frame.
        assertEquals(listOf(0.3f to 0.3f, 0.7f to 0.3f, 0.7f to 0.7f, 0.3f to 0.7f), (0..3).map { play.centre(it) })
        // On a 360 px surface, the drag of (72, 36) px is (0.2, 0.1) of the frame, which moves
        // window 1 from (0.7, 0.3) to (0.9, 0.4).
        play.onFecTouchDown(1, 252f, 108f)
        play.onFecTouchMove(1, 324f, 144f)
        assertEquals(0.9f to 0.4f, play.centre(1))
        play.onFecTouchStartScale(0, 1f)
        // Pinching from 1 to 2 with a maximum of 4 sets zoom to 0.25.
        play.onFecTouchScale(0, 2f, 4f)
        assertEquals(0.25f, play.param(0).zoom)

        play.openFecCorrect(1, 3, false)
        // Mode 1 keeps a single window, and a 90 px drag to the right sets its offset to 90.
        assertEquals(1, play.ports().count { it != -1 })
        play.onFecTouchDown(0, 100f, 100f)
        play.onFecTouchMove(0, 190f, 100f)
        assertEquals(90f, play.param(0).wideScanOffset)

        play.openFecCorrect(0, 3, false)
        // Reopening mode 0 brings back window 1's dragged centre, so the position outlives the
        // mode switch.
        assertEquals(0.9f to 0.4f, play.centre(1))
        val ports = play.ports().take(4)
        play.closeFecCorrect(false)
        // Closing frees the correction parameters of each of the four ports.
        ports.forEach { assertNull(play.mediaPlayer.getParamFEC(it)) }

        play.stop()
        play.handleVideoSizeChange(1280, 720)
        idle()
        assertEquals(listOf(102, 133, 134), handler.messages.map { it.what })
        // Messages keep arriving after stop: a video size change adds two messages, and the second
        // carries "1280:720".
        assertEquals("1280:720", handler.messages[2].obj)
    }

    @Test
    fun aFailureIsReportedAndLoggedUnlessItIs400037() {
        started(serial = "")
        // With an empty serial, start fails with one message that carries 400002 in arg1 and as an
        // ErrorInfo, and one log is submitted.
        assertEquals(103 to 400002, handler.messages.single().let { it.what to it.arg1 })
        assertEquals(400002, (handler.messages[0].obj as ErrorInfo).errorCode)
        assertEquals(1, submittedLogs())

        val play = newPlay(handler)
        play.start()
        play.handlePlayerFailed(ErrorInfo(400037))
        // A 400037 failure posts its message but submits no log.
        assertEquals(1, submittedLogs())
        idle()
        // This failure's message arrives before the second start's 102.
        assertEquals(listOf(103, 103, 102), handler.messages.map { it.what })
    }

    @Test
    fun dragsNeedATouchDownAndPanTheOffsetWrappedAt360() {
        val play = started()
        play.openFecCorrect(0, 3, false)
        play.onFecTouchMove(1, 324f, 144f)
        // A move without a preceding touch down leaves the centre where it was.
        assertEquals(0.7f to 0.3f, play.centre(1))

        play.openFecCorrect(1, 3, false)
        play.onFecTouchDown(0, 0f, 100f)
        play.onFecTouchMove(0, 300f, 100f)
        play.onFecTouchDown(0, 0f, 100f)
        play.onFecTouchMove(0, 90f, 100f)
        // Each touch down starts a new drag: 300 plus 90 makes 390, which wraps to 30.
        assertEquals(30f, play.param(0).wideScanOffset)

        play.openFecCorrect(2, 3, false)
        assertEquals(1, play.ports().count { it != -1 })
        play.onFecTouchDown(0, 200f, 100f)
        play.onFecTouchMove(0, 110f, 100f)
        // In mode 2 a 90 px drag to the left gives -90, so that offset is not wrapped.
        assertEquals(-90f, play.param(0).wideScanOffset)
    }

    @Test
    fun aPinchZoomsUpToTheCapOrTurnsAScalableWindowUpToTheMaximum() {
        val ptz = started()
        ptz.openFecCorrect(0, 3, false)
        ptz.onFecTouchStartScale(0, 1f)
        ptz.onFecTouchScale(0, 8f, 4f)
        // Pinching to 8 with a maximum of 4 is capped at a zoom of 0.75.
        assertEquals(0.75f, ptz.param(0).zoom)

        val wide = started()
        wide.openFecCorrect(1, 3, false)
        fun rotate() = wide.mediaPlayer.getFish3DRotate(wide.ports()[0]).fValue
        wide.onFecTouchStartScale(0, 1f)
        wide.onFecTouchScale(0, 0.5f, 4f)
        // In mode 1 a pinch does not rotate the window until setFecScalable enables it.
        assertEquals(0f, rotate())
        wide.setFecScalable(0, true)
        wide.onFecTouchStartScale(0, 1f)
        val rotates = listOf(0.5f, 0.25f, 0.01f, 0.001f).map { wide.onFecTouchScale(0, it, 4f); rotate() }
        // Pinching in further raises the rotation to 1, then 2.5, then the maximum of 4, where it
        // stays.
        assertEquals(listOf(1f, 2.5f, 4f, 4f), rotates)
    }
}
