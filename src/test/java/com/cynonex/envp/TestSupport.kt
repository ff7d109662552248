package com.cynonex.envp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.SurfaceView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Must match the channel name that MainActivity handles.
 */
const val CHANNEL = "com.cynonex.envp.native"

/**
 * init reads id, ez_app_key and ez_app_token; without the two keys config throws.
 */
const val PROJECT_INFO = """{"id":"prj1","ez_app_key":"key-1","ez_app_token":"token-1"}"""

/** As the Dart app hands them over: a HUB camera, an SLB camera and a smoke sensor. */
const val DEVICES = """[
  {"id":"e1#CAMERA1","name":"大门","serial":"C001","hub_serial":"H001","hub_index":2,"connect_type":"hub","vcode":"ABCDEF"},
  {"id":"e1-cam2","type":"camera","name":"仓库","serial":"C002","hub_serial":"H001","hub_index":0,"connect_type":"slb","vcode":"GHIJKL"},
  {"id":"e1#SMOKE1","type":"smoke","name":"烟感"}
]"""

/** Plays the Dart side: calls a method on the app's channel and gives back the answers. */
fun MainActivity.callChannel(method: String, arguments: Map<String, Any>): List<Any?> {
    val answers = mutableListOf<Any?>()
    flutterEngine.dartExecutor.invokeMethod(CHANNEL, method, arguments, object : MethodChannel.Result {
        override fun success(result: Any?) { answers.add(result) }
        override fun notImplemented() { answers.add(NOT_IMPLEMENTED) }
    })
    // Returned at once, so it holds only answers given before invokeMethod returned.
    return answers
}

/**
 * Added to the answers for notImplemented; a string so it compares against success values.
 */
const val NOT_IMPLEMENTED = "not implemented"

/** Starts the app's main screen, calls init and then method, and opens the screen that it started. */
fun <T : Activity> openFromChannel(
    method: String, screen: Class<T>, devices: String = DEVICES, projectInfo: String = PROJECT_INFO
): ActivityController<T> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // init runs first so the EZVIZ key and token are set before the screen plays.
    main.callChannel("init", mapOf("phone" to "13800000000", "project_info" to projectInfo))
    main.callChannel(method, mapOf("endpoint_id" to "e1", "project_id" to "gjjkzx", "devices" to devices))
    // The screen is built from the intent MainActivity started, so it gets exactly the extras of
    // the channel call.
    return Robolectric.buildActivity(screen, shadowOf(main).nextStartedActivity).setup()
}

/** Runs the main looper until condition holds, so that doAsync work can post back. */
fun waitFor(condition: () -> Boolean) {
    // Up to 500 rounds of about 10 ms, about 5 s in all, before giving up.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Gives background work time to finish and post its result for the next idle.
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}

/** Creates the video surface as the display would. */
fun Activity.createSurface() {
    val holder = shadowOf(findViewById<SurfaceView>(R.id.playSurface)).fakeSurfaceHolder
    // Copied first so that callbacks that change the holder's callback list don't break the loop.
    holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
}

/** Takes the network away, as the system tells the app. */
fun loseNetwork() {
    val context = RuntimeEnvironment.getApplication()
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Clearing the network alone tells the app nothing; the broadcast is what its receiver reacts
    // to, and the idle delivers it.
    shadowOf(connectivity).setActiveNetworkInfo(null)
    context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.errorText(): String = findViewById<TextView>(R.id.error_text).text.toString()

/** The name views of the camera list's rows. */
fun Activity.rows(): List<TextView> {
    val list = findViewById<RecyclerView>(R.id.monitor_list)
    // Only laid-out rows are children, so this lists the rows on screen, not every item of the
    // adapter.
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name_value) }
}
