/*
 * Shows a full-screen live camera stream through EZOpenSDK, lets the user switch cameras from a
 * list, and turns fast fling gestures into pan and tilt commands. onCreate builds the list and
 * surface first, then initSDK fills the camera list (four fixed test entries, or entries built
 * from intent extras) and creates the first player. Playback follows the status field:
 * startRealPlay sets it to 1, the player's success message reaches handlePlaySucceed through
 * EzHandler and sets 3, and stopRealPlay moves 3 to 4. EzHandler holds the activity weakly and is
 * shared by every player the activity creates. Between onStart and onStop, EventBus delivers JSON
 * updates that are filtered by the companion endpointID, and a lost network connection releases
 * the player.
 */
package com.cynonex.envp.monitor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.PathUtils
import com.cynonex.envp.EnvpApplication
import com.cynonex.envp.R
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import com.videogo.util.LogUtil

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_fire_monitor.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class FireMonitorActivity : Activity(), SurfaceHolder.Callback, NetBroadcastReceiver.ConnectivityReceiverListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {


    /**
     * Uses the fully qualified class name. EzHandler builds its own TAG the same way, so both log
     * under one tag.
     */
    val TAG: String = FireMonitorActivity::class.java.name

    // live play related
    // 播放状态 0-未开始 1-加载中 3-正在播放 4-已停止
    var status: Int = 0
    /**
     * Replaced on every camera switch. The old instance is released first, and the field is set to
     * null when the network drops.
     */
    var player: EZPlayer? = null

    /**
     * Set only in the test branch of initSDK, to the id of the first test camera.
     */
    private var v_name: String = ""
    /**
     * Holds the access token from MidwareHelper.ezToken in non-test mode; the test branch uses
     * EzOpenHelper.accessToken instead.
     */
    var token: String = ""

    /**
     * Filled once in initSDK: the test branch appends four entries, the other branch replaces it
     * with the formatted list. In both cases it is then copied into the adapter's monitorList.
     */
    private var cameraList = ArrayList<DeviceCamera>()

    private lateinit var gestureDetector: GestureDetectorCompat

    /**
     * Set to the first camera in non-test mode and on every list tap. The fling handlers and
     * saveBitmap dereference it with !!.
     */
    var selectMonitorInfo: DeviceCamera? = null

    /**
     * The order matters: initComponent needs the content view's synthetic views, and initSDK casts
     * monitor_list.adapter to MonitorInfoAdapter, which exists only after initComponent has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_fire_monitor)
        EnvpApplication.instance().addActivity(this)
        // The activity is both the gesture listener and, through the next call, the double-tap
        // listener, so single taps are confirmed only after the double-tap timeout.
        gestureDetector = GestureDetectorCompat(this, this)
        gestureDetector.setOnDoubleTapListener(this)
        initComponent()
        initSDK()
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, ">>>> onStart")

        // Registered from start to stop, so a screen that comes back from the background
        // registers again.
        EventBus.getDefault().register(this)
    }


    /**
     * Queued handler messages are removed before the player is released, so none of them call back
     * into the activity afterwards.
     */
    override fun onDestroy() {
        Log.d(TAG, ">>>> onDestroy")
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)

        // release ezplayer instance
        player?.release()

    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, ">>>> onResume")
        // Reassigned on every resume, so connectivity changes go to whichever of these screens
        // resumed last.
        NetBroadcastReceiver.connectivityReceiverListener = this
    }

    /**
     * stopRealPlay only acts when status is 3. A stream that is still loading (status 1) is left
     * running here.
     */
    override fun onStop() {
        super.onStop()
        Log.d(TAG, ">>>> onStop")
        EventBus.getDefault().unregister(this)
        stopRealPlay()
    }

    /**
     * startRealPlay returns at once while status is 3, so repeated size changes during playback
     * only rebind the holder.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        player?.setSurfaceHold(holder)
        Log.d(TAG, "surface changed")
        startRealPlay()
    }

    /**
     * Playback starts here only at status 0, the first time a surface appears. On a later return
     * (status 1, 3 or 4) this only rebinds the holder, and the surfaceChanged call that follows
     * starts playback again.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        player?.setSurfaceHold(holder)
        Log.d(TAG, "surface create")

        when (status) {
            0 -> {
                Log.d(TAG, "surface created")
                startRealPlay()

                // refresh list status.
                val adapter = (monitor_list.adapter as MonitorInfoAdapter)
                adapter.updateUI()
            }
            else -> {

            }
        }
    }

    /**
     * On disconnect the player is stopped, released and dropped; selecting a camera makes a new
     * one.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (!isConnected) {
            stopRealPlay()
            player?.release()
            player = null
        }
    }

    /**
     * Playback is not stopped here; onStop handles that.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        player?.setSurfaceHold(null)
        Log.d(TAG, "surface destroyed")
    }

    /**
     * Runs on the main thread. The payload must carry a string endpoint_id and an object records,
     * because getString and getJSONObject throw JSONException when a key is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMqttRtJsonData(json: JSONObject) {
        Log.d(TAG, "prepare to update data to ui: $json")

        // endpointID lives in the companion, so it is shared by all instances. Only the non-test
        // branch of initSDK sets it.
        if (json.getString("endpoint_id") != endpointID) {
            Log.w(TAG, "wrong endpoint.")
            return
        }

        val endpointRecords = json.getJSONObject("records")
        syncInfo(endpointRecords)
    }

    /**
     * Looks up the text for the SDK error code in EzOpenHelper.ERROR_CODE. Codes not in that table
     * show a generic message.
     */
    fun dealPlayErrorCode(ecode: Int) {
        if (EzOpenHelper.ERROR_CODE.containsKey(ecode)) {
            showErrorMessage(EzOpenHelper.ERROR_CODE[ecode] as String)
        } else {
            showErrorMessage("未知异常")
        }
    }

    /**
     * Can be called off the main thread: doAsync leaves the caller's thread, and uiThread sets the
     * text back on the main thread.
     */
    fun showErrorMessage(msg: String) {
        doAsync {
            uiThread {
                error_text.setText(msg)
            }
        }
    }

    /**
     * The access token is set before any player is created in both branches. The handler is
     * created after the player, so the ?. calls at the end cover a null player, which happens when
     * the camera list is empty.
     */
    private fun initSDK() {
        EZOpenSDK.showSDKLog(true)
        EZOpenSDK.enableP2P(false)

        if (EzOpenHelper.isTest) {
            EZOpenSDK.initLib(this.application, EzOpenHelper.appKey)

            // init monitor list.
            Log.d(TAG, "appkey: ${EzOpenHelper.appKey}")
            Log.d(TAG, "token: ${EzOpenHelper.accessToken}")

            // Creates four test cameras with hubIndex 1 to 4. Each one uses the same label for id
            // and name.
            for (i in 1..4) {
                val monitorInfo = DeviceCamera()
                monitorInfo.hubIndex = i
                monitorInfo.id = "测试监控: $i"
                monitorInfo.name = "测试监控: $i"
                cameraList.add(monitorInfo)
            }

            (monitor_list.adapter as MonitorInfoAdapter).monitorList.addAll(this.cameraList)
            (monitor_list.adapter as MonitorInfoAdapter).updateUI()

            EZOpenSDK.getInstance().setAccessToken(EzOpenHelper.accessToken)

            // The test player always uses the single test device serial. Switching cameras in test
            // mode changes only the channel, which comes from hubIndex.
            player = EZOpenSDK.getInstance().createPlayer(EzOpenHelper.testDeviceSerial, 1)
            v_name = cameraList[0].id

        } else {
            token = MidwareHelper.ezToken()
            EZOpenSDK.getInstance().setAccessToken(token)

            endpointID = intent.getStringExtra("endpoint").toString()
            val prjID = intent.getStringExtra("project_id").toString()
            cameraList = MidwareHelper.formatCameraList(prjID, endpointID, intent.getStringExtra("devices").toString())
            Log.d(TAG, "monitorList: $cameraList")
            // With an empty list no player is created, and selectMonitorInfo stays null.
            if (cameraList.isNotEmpty()) {
                (monitor_list.adapter as MonitorInfoAdapter).monitorList.addAll(this.cameraList)
                (monitor_list.adapter as MonitorInfoAdapter).updateUI()
                val monitor = cameraList[0]
                selectMonitorInfo = monitor
                createOpenEZPlayer(monitor)
            }
        }

        // Created once here, on the main thread from onCreate, so the Handler binds to the main
        // looper.
        handler = EzHandler(this)
        player?.setHandler(handler)
        player?.setSurfaceHold(playSurface.holder)
    }

    /**
     * A single handler instance is attached to every player created later, by onMonitorInfoSelect
     * and by startRealPlay.
     */
    private var handler: EzHandler? = null

    /**
     * The WeakReference lets queued messages outlive the activity without keeping it in memory.
     * Each call through mActivity.get() is skipped once the activity is gone.
     */
    private class EzHandler(activity: FireMonitorActivity) : Handler() {
        private val mActivity: WeakReference<FireMonitorActivity> = WeakReference(activity)
        val TAG: String = FireMonitorActivity::class.java.name
        val MSG_SET_VEDIOMODE_SUCCESS = 105
        val MSG_SET_VEDIOMODE_FAIL = 106
        val MSG_PLAY_UI_UPDATE = 200
        val MSG_AUTO_START_PLAY = 202
        val MSG_CLOSE_PTZ_PROMPT = 203
        val MSG_HIDE_PTZ_DIRECTION = 204
        val MSG_HIDE_PAGE_ANIM = 205
        val MSG_PLAY_UI_REFRESH = 206
        val MSG_PREVIEW_START_PLAY = 207

        /**
         * Only four messages reach the activity: 102 calls handlePlaySucceed, 103 calls
         * dealPlayErrorCode, and MSG_AUTO_START_PLAY and MSG_PREVIEW_START_PLAY call
         * startRealPlay. Every other code only logs or does nothing.
         */
        override fun handleMessage(msg: Message) {
            LogUtil.d(TAG, "handleMessage:" + msg.what)
            when (msg.what) {
                // 视频尺寸调整
                134 -> {
                    LogUtil.d(TAG, "MSG_VIDEO_SIZE_CHANGED")

                    try {
                        // obj is read as a "w:h" string. For example, "1920:1080" splits into
                        // ["1920","1080"], giving w=1920 and h=1080, and a trailing colon yields
                        // an empty last part that dropLastWhile removes. A missing part or
                        // non-numeric text throws, and the catch only prints the stack trace.
                        val ratio: String = msg.obj as String
                        // 视频尺寸调整
                        val ss = ":".toRegex().split(ratio)
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                        val w: Int = Integer.parseInt(ss[0])
                        val h: Int = Integer.parseInt(ss[1])
                        Log.d(TAG, "video width: $w height: $h")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                100 -> Log.d(TAG, ">>> load: 20%")
                125 -> Log.d(TAG, ">>> load: 40%")
                126 -> Log.d(TAG, ">>> load: 60%")
                127 -> Log.d(TAG, ">>> load: 80%")

                102 ->  {
                    // play succeed.
                    mActivity.get()?.handlePlaySucceed()
                    Log.d(TAG, ">>> play succeed.")
                }
                103 -> {
                    // play fail.
                    if (msg.obj != null) {
                        val err = msg.obj as ErrorInfo
                        LogUtil.d(TAG, "handlePlayFail:" + err.errorCode)

                        mActivity.get()?.dealPlayErrorCode(err.errorCode)
                    }
                    Log.d(TAG, ">>> play failed. ${msg.obj}")
                }
                MSG_SET_VEDIOMODE_SUCCESS -> {
                    Log.d(TAG, ">>> videomode succeed.")
                }
                MSG_SET_VEDIOMODE_FAIL -> {
                    Log.d(TAG, ">>> videomode failed.")
                }
                124 -> {
                    Log.d(TAG, ">>> ptz set fail.")
                }
                115 -> {
                    //收到语音结束的消息
                    Log.d(TAG, ">>> voice talk stopped.")
                }
                113 -> Log.d(TAG, ">>> voice talk succeed.")
                114 -> {
                    //语音对讲失败
                    val errorInfo = msg.obj as ErrorInfo
                    Log.d(TAG, ">>> voice talk fail.")
                }
                MSG_PLAY_UI_UPDATE -> {
                }
                MSG_AUTO_START_PLAY -> mActivity.get()?.startRealPlay()
                MSG_CLOSE_PTZ_PROMPT, MSG_HIDE_PTZ_DIRECTION, MSG_HIDE_PAGE_ANIM, MSG_PLAY_UI_REFRESH -> {
                }
                MSG_PREVIEW_START_PLAY -> mActivity.get()?.startRealPlay()
                300 -> {
                    Log.d(TAG, ">>> stream type: ${msg.arg1}")
                }
            }
        }
    }

    /**
     * The gesture detector gets each event first. The activity's default handling runs only when
     * the detector returns false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return (this.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event))
    }

    override fun onDown(event: MotionEvent): Boolean {
        Log.d(TAG, "onDown: $event")
        return true
    }

    /**
     * Uses a threshold of 1500 pixels per second. Horizontal speed is checked first, so a diagonal
     * fling with vx=2000 and vy=3000 only pans right. Every branch, including flings below the
     * threshold, returns true.
     */
    override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        Log.d(TAG, "onFling: vx: $velocityX, vy: $velocityY")
        when {
            velocityX > 1500 -> {
                doAsync {
                    // Runs on a background thread: it starts the move at speed 1, waits 500 ms
                    // without blocking the UI, then stops, so the camera moves for about half a
                    // second.
                    EZOpenSDK.getInstance().controlPTZ(selectMonitorInfo!!.hubSerial, selectMonitorInfo!!.hubIndex, EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART, 1)
                    Thread.sleep(500)
                    EZOpenSDK.getInstance().controlPTZ(selectMonitorInfo!!.hubSerial, selectMonitorInfo!!.hubIndex, EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTOP, 0)
                }
                return true
            }
            velocityX < -1500 -> {
                doAsync {
                    EZOpenSDK.getInstance().controlPTZ(selectMonitorInfo!!.hubSerial, selectMonitorInfo!!.hubIndex, EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART, 1)
                    Thread.sleep(500)
                    EZOpenSDK.getInstance().controlPTZ(selectMonitorInfo!!.hubSerial, selectMonitorInfo!!.hubIndex, EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTOP, 0)
                }
                return true
            }
            // Android's positive velocityY means a downward swipe, so it maps to the Down command.
            velocityY > 1500 -> {
                doAsync {
                    EZOpenSDK.getInstance().controlPTZ(selectMonitorInfo!!.hubSerial, selectMonitorInfo!!.hubIndex, EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART, 1)
                    Thread.sleep(500)
                    EZOpenSDK.getInstance().controlPTZ(selectMonitorInfo!!.hubSerial, selectMonitorInfo!!.hubIndex, EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTOP, 0)
                }
                return true
            }
            velocityY < -1500 -> {
                doAsync {
                    EZOpenSDK.getInstance().controlPTZ(selectMonitorInfo!!.hubSerial, selectMonitorInfo!!.hubIndex, EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART, 1)
                    Thread.sleep(500)
                    EZOpenSDK.getInstance().controlPTZ(selectMonitorInfo!!.hubSerial, selectMonitorInfo!!.hubIndex, EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTOP, 0)
                }
                return true
            }
        }
        return true
    }

    override fun onLongPress(event: MotionEvent) {
        Log.d(TAG, "onLongPress: $event")
    }

    override fun onScroll(event1: MotionEvent, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        Log.d(TAG, "onScroll: dx: $distanceX, dy: $distanceY")
        return true
    }

    override fun onShowPress(event: MotionEvent) {
        Log.d(TAG, "onShowPress: $event")
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        Log.d(TAG, "onSingleTapUp: $event")
        return true
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        Log.d(TAG, "onDoubleTap: $event")
        return true
    }

    override fun onDoubleTapEvent(event: MotionEvent): Boolean {
        Log.d(TAG, "onDoubleTapEvent: $event")
        return true
    }

    /**
     * Fires only for taps that are not part of a double tap. INVISIBLE keeps the layout's space,
     * so the video does not shift when the controls toggle.
     */
    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        Log.d(TAG, "onSingleTapConfirmed: $event")

        if (operateLayout.isShown) {
            operateLayout.visibility = View.INVISIBLE
        } else {
            operateLayout.visibility = View.VISIBLE
        }
        return true
    }

    /**
     * The adapter lambda sends item taps to onMonitorInfoSelect. The surface callback is
     * registered before the surface exists, so the first surfaceCreated starts playback.
     */
    private fun initComponent() {
        monitor_list.adapter = MonitorInfoAdapter(this) {
            onMonitorInfoSelect(it)
        }

        monitor_list.layoutManager = LinearLayoutManager(this)
        playSurface.holder.addCallback(this)

        btn_close.setOnClickListener {
            finish()
        }
    }

    /**
     * getInt throws JSONException when pan, title or distance is missing or not numeric.
     */
    private fun syncInfo(endpointRecords: JSONObject) {

        val pan = endpointRecords.getInt("pan")
        val title = endpointRecords.getInt("title")
        val distance = endpointRecords.getInt("distance")

        val decimalFormat = DecimalFormat("######0.00")
    }

    /**
     * when user click info item.
     */
    fun onMonitorInfoSelect(info: DeviceCamera) {
        // stopRealPlay only changes status when it is 3. startRealPlay then returns early if
        // status is still 3, so a switch during playback needs the stop to succeed first.
        Log.e(TAG, "onMonitorInfoSelect: ${info.name}")
        selectMonitorInfo = info
        stopRealPlay()
        if (EzOpenHelper.isTest) {
            player?.release()
            player = null
            Log.d(TAG, "switch camera: ${info.id}")
            // Releases and recreates the player with the same test serial and the chosen hubIndex.
            // The handler must be attached again because this is a new player instance.
            player = EZOpenSDK.getInstance().createPlayer(EzOpenHelper.testDeviceSerial, info.hubIndex)
            player?.setHandler(handler)
            // Blocks the calling thread for 500 ms before starting. Taps from the adapter arrive
            // on the main thread, so the UI pauses during this wait.
            SystemClock.sleep(500)
            startRealPlay()
            return
        } else {
            createOpenEZPlayer(info)
            startRealPlay()
        }
    }

    /**
     * Called by EzHandler on the success message. Status 3 blocks repeated starts and is the only
     * state stopRealPlay acts on. Clearing the text removes the loading message.
     */
    fun handlePlaySucceed() {
        status = 3
        error_text.setText("")
    }

    private fun createOpenEZPlayer(info: DeviceCamera) {
        // cameraID is recorded in the companion before the old player is released.
        cameraID = info.id
        player?.release()

        player = null

        // The when expression covers both connect types: HUB cameras open by hub serial and
        // channel, and SLB cameras open from a URL built from vCode and deviceSerial on channel 1.
        player = when (info.connectType) {
            DeviceCamera.CameraConnectType.HUB -> {
                Log.d(TAG, "create player for hub: ${info.id}, hub_serial: ${info.hubSerial}, hub_index: ${info.hubIndex}, vcode: ${info.vCode}")
                EZOpenSDK.getInstance().createPlayer(info.hubSerial, info.hubIndex)
            }
            DeviceCamera.CameraConnectType.SLB -> {
                Log.d(TAG, "create player for slb: ${info.id}, serial: ${info.deviceSerial}, index: ${info.vCode}")
                EZOpenSDK.getInstance().createPlayerWithUrl("ezopen://${info.vCode}@open.ys7.com/${info.deviceSerial}/1.live")
            }
        }

        // The verify code is applied to both kinds of player.
        player?.setPlayVerifyCode(info.vCode)

    }

    /**
     * Returns the same URL string that the SLB branch of createOpenEZPlayer builds.
     */
    private fun buildUrl(info: DeviceCamera): String {
        return "ezopen://${info.vCode}@open.ys7.com/${info.deviceSerial}/1.live"
    }

    /**
     * The handler and holder are rebound on every call, because the player may have been recreated
     * since the last start. Status becomes 1 and the loading text appears only when the SDK start
     * call returns true; otherwise the status is left as it was.
     */
    fun startRealPlay() {

        when (status) {
            3 -> {
                // already start
                return
            }
        }

        if (player != null) {
            player?.setHandler(handler)
            player?.setSurfaceHold(playSurface.holder)
            //调用播放库对象的开始播放方法
            if (player!!.startRealPlay()) {
                error_text.setText("请稍等，加载中...")
                Log.d(TAG, "startRealPlay >>>>> ")
                status = 1
            } else {
            }
        }
    }

    /**
     * Acts only at status 3. If the SDK stop call returns false, status stays 3.
     */
    private fun stopRealPlay() {
        when (status) {
            3 -> {
                if (player != null && player?.stopRealPlay()!!) {
                    status = 4
                }
            }
        }
    }

    private fun initMonitorInfoUI() {

        runOnUiThread {
        }
    }

    private fun saveBitmap(bmp: Bitmap) {

        // The result is only logged: the write below runs whether or not the permission is
        // granted.
        val permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        when (permissionCheck){
            PackageManager.PERMISSION_GRANTED -> {
                Log.d(TAG, "permission: $permissionCheck")
            }
            else -> {
                Log.w(TAG, "need request permission!")
            }
        }

        val photoPath = PathUtils.getExternalPicturesPath()
        val date = Date()
        // "HH" is the 24-hour hour field, so morning and afternoon give different names.
        val sdf = DateFormat.format("yyyy-MM-dd_HH-mm-ss", date)
        // If no camera or endpoint is set, the !! throws here, before the try block, so the catch
        // below does not handle it.
        val fileName = "${selectMonitorInfo?.endpoint!!.name}_${sdf}.jpg"
        val path = "$photoPath/$fileName"
        Log.d(TAG, "path: $photoPath/$fileName")

        try {

            // full path name.
            val file = File(photoPath, fileName)
            val fileOutputStream = FileOutputStream(file)

            // use closes the stream after compress and flush, even if compress throws.
            fileOutputStream.use {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)

                fileOutputStream.flush()
            }

            // Inserts the bitmap into MediaStore as a separate entry, with the full path as its
            // title. The scan broadcast below then indexes the file written above.
            MediaStore.Images.Media.insertImage(this.contentResolver, bmp, path, null)

            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.setData(Uri.fromFile(file))
            sendBroadcast(mediaScanIntent)

            "保存成功".toast(this)
        } catch (e: Exception) {
            Log.d(TAG, "excepion: $e")
        }
    }

    fun takeScreen() {
        val v = window.decorView.rootView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.draw(c)
        saveBitmap(b)
    }

    /**
     * Defined inside the activity, so the extension is visible only here. It shows the receiver's
     * toString text right away and returns the Toast.
     */
    fun Any.toast(context: Context, duration: Int = Toast.LENGTH_SHORT) = Toast.makeText(context, this.toString(), duration).apply { show() }

    private fun takeScreenshot() {
        val now = Date()
        val sdf = DateFormat.format("yyyy-MM-dd_HH:mm:ss", now)

        try {
            // image naming and path  to include sd card  appending name you choose for file
            val path = "${Environment.getExternalStorageDirectory().toString()}/${selectMonitorInfo?.endpoint!!.name}_${sdf}.jpeg"


            // create bitmap screen capture
            val v = window.decorView.rootView
            val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)

            val c = Canvas(bitmap)
            v.draw(c)

            // Writes straight to the external storage root. Unlike saveBitmap, it adds no
            // MediaStore entry and sends no scan broadcast.
            val imageFile = File(path)
            val outputStream = FileOutputStream(imageFile)
            val quality = 100
            outputStream.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                outputStream.flush()
            }


            "保存成功".toast(this)
        } catch (e: Throwable) {
            // Several errors may come out with file handling
            e.printStackTrace()
        }
    }

    /**
     * These values are shared by every instance of the activity. endpointID filters EventBus
     * payloads, and cameraID changes on each createOpenEZPlayer call.
     */
    companion object {
        var endpointID: String = ""
        var cameraID: String = ""
    }
}
