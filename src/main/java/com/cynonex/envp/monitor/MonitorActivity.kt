/*
 * Shows a live camera stream from EZOpenSDK's EZPlayer on a SurfaceView, next to a list of cameras
 * the user can switch between. The camera list is either a fixed test set or is parsed by
 * MidwareHelper from intent extras. The player's messages reach EzHandler, which holds the
 * activity weakly and calls back handlePlaySucceed or dealPlayErrorCode. The status field gates
 * playback: 0 means nothing started, 1 means a start was accepted, 3 means playing and 4 means
 * stopped. startRealPlay does nothing at 3, and stopRealPlay acts only at 3. Surface callbacks,
 * camera selection and network changes all go through those two methods, and the window can also
 * be saved as a JPEG.
 */
package com.cynonex.envp.monitor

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
import android.view.SurfaceHolder
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.PermissionUtils
import com.cynonex.envp.R
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import com.videogo.util.LogUtil

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_monitor.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Acts as the SurfaceHolder callback, so the surface drives when playback starts, and as the
 * connectivity listener, so playback stops when the network drops.
 */
class MonitorActivity : Activity(),
    SurfaceHolder.Callback,
    NetBroadcastReceiver.ConnectivityReceiverListener {
    val TAG: String = MonitorActivity::class.java.name
    /**
     * Created in initSDK and handed to every new player, in startRealPlay at the latest, so
     * EzHandler receives all player messages.
     */
    private var handler: EzHandler? = null
    /**
     * Replaced whenever the camera changes, and null when there is no camera or after a network
     * loss; every use goes through ?. so a null player makes those calls do nothing.
     */
    var player: EZPlayer? = null
    private var cameraList: ArrayList<DeviceCamera> = arrayListOf()
    private var v_name = ""
    /**
     * Shared by all instances: endpointID comes from the intent and cameraID is set by each
     * createOpenEZPlayer call.
     */
    companion object {
        var endpointID = ""
        var cameraID = ""
    }
    var token: String = ""
    /**
     * Playback state: 0 initial, 1 start accepted and loading, 3 playing (set by
     * handlePlaySucceed), 4 stopped (set by stopRealPlay).
     */
    var status: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The layout must be set before initComponent touches its views, and initComponent must
        // run before initSDK, which casts monitor_list.adapter to MonitorInfoAdapter.
        setContentView(R.layout.activity_monitor)
        initComponent()
        initSDK()
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, ">>>> onStart")
    }

    override fun onDestroy() {
        Log.d(TAG, ">>>> onDestroy")
        super.onDestroy()
        // Drops queued player messages so none reach EzHandler after the player is released.
        handler?.removeCallbacksAndMessages(null)
        player?.release()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, ">>>> onResume")
        // The receiver reports changes through this shared field, so the most recently resumed
        // instance receives them.
        NetBroadcastReceiver.connectivityReceiverListener = this
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, ">>>> onStop")
        // Stops only a stream that is already playing (status 3); a stream still loading keeps
        // running.
        stopRealPlay()
    }


    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        player?.setSurfaceHold(holder)

        //surface改变时需开启预览
        Log.d(TAG, "surface changed")
        // Safe to call repeatedly, because startRealPlay returns at once when status is 3.
        startRealPlay()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        player?.setSurfaceHold(holder)
        Log.d(TAG, "surface create")
        // Only the first surface creation starts playback from here; later recreations rely on
        // surfaceChanged, which follows them.
        if (status == 0) {
            Log.d(TAG, "surface created")
            startRealPlay()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        player?.setSurfaceHold(null)
        Log.d(TAG, "surface destroyed")
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (!isConnected) {
            stopRealPlay()
            // On connection loss the player is released and dropped; it is not rebuilt here when
            // the network returns, but selecting a camera makes a new one.
            player?.release()
            player = null
        }
    }

    /**媒体库回调 */
    private class EzHandler(activity: MonitorActivity) : Handler() {
        val TAG: String = MonitorActivity::class.java.name
        private val mActivity: WeakReference<MonitorActivity> = WeakReference(activity)
        /**
         * These codes are matched only in handleMessage below, and several of their branches are
         * empty.
         */
        val MSG_PLAY_UI_UPDATE = 200
        val MSG_AUTO_START_PLAY = 202
        val MSG_CLOSE_PTZ_PROMPT = 203
        val MSG_HIDE_PTZ_DIRECTION = 204
        val MSG_HIDE_PAGE_ANIM = 205
        val MSG_PLAY_UI_REFRESH = 206
        val MSG_PREVIEW_START_PLAY = 207
        val MSG_SET_VEDIOMODE_SUCCESS = 105
        val MSG_SET_VEDIOMODE_FAIL = 106

        // message codes sent by the EZ player
        override fun handleMessage(msg: Message) {
            LogUtil.d(TAG, "handleMessage:" + msg.what)
            when {
                msg.what == 134 -> {
                    LogUtil.d(TAG, "MSG_VIDEO_SIZE_CHANGED")
                    try {
                        // obj is expected as "width:height"; for example "1920:1080" gives 1920
                        // and 1080, and a trailing ":" leaves an empty piece that dropLastWhile
                        // removes. A bad or missing value is caught and only logged.
                        val str = msg.obj as String
                        val array = Regex(":").split(str).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val videoWidth: Int = Integer.parseInt(array[0])
                        val videoHeight: Int = Integer.parseInt(array[1])
                        Log.d(TAG, "video width: $videoWidth height: $videoHeight")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Codes 100 and 125 to 127 are load progress and are only logged.
                msg.what == 100 -> Log.d(TAG, ">>> load: 20%")
                msg.what == 125 -> Log.d(TAG, ">>> load: 40%")
                msg.what == 126 -> Log.d(TAG, ">>> load: 60%")
                msg.what == 127 -> Log.d(TAG, ">>> load: 80%")
                msg.what == 102 -> {
                    // Sets status to 3, which is what lets stopRealPlay work later.
                    mActivity.get()?.handlePlaySucceed()
                    Log.d(TAG, ">>> play succeed.")
                }
                msg.what == 103 -> {
                    // Without an ErrorInfo object, error_text is left unchanged.
                    if (msg.obj != null) {
                        val errorInfo = msg.obj as ErrorInfo
                        LogUtil.d(TAG, "handlePlayFail:" + errorInfo.errorCode)
                        mActivity.get()?.dealPlayErrorCode(errorInfo.errorCode)
                    }
                    Log.d(TAG, ">>> play failed. ${msg.obj}")
                }
                msg.what == MSG_SET_VEDIOMODE_SUCCESS -> Log.d(TAG, ">>> videomode succeed.")
                msg.what == MSG_SET_VEDIOMODE_FAIL -> Log.d(TAG, ">>> videomode failed.")
                msg.what == 124 -> Log.d(TAG, ">>> ptz set fail.")
                msg.what == 113 -> Log.d(TAG, ">>> voice talk succeed.")
                msg.what == 115 -> Log.d(TAG, ">>> voice talk stopped.")
                msg.what == 114 -> {
                    val info = msg.obj as ErrorInfo
                    Log.d(TAG, ">>> voice talk fail.")
                }
                msg.what == MSG_PLAY_UI_UPDATE -> {
                }
                // Both start requests are skipped once the activity has been collected.
                msg.what == MSG_AUTO_START_PLAY -> mActivity.get()?.startRealPlay()
                msg.what == MSG_CLOSE_PTZ_PROMPT -> {
                }
                msg.what == MSG_HIDE_PTZ_DIRECTION -> {
                }
                msg.what == MSG_HIDE_PAGE_ANIM -> {
                }
                msg.what == MSG_PLAY_UI_REFRESH -> {
                }
                msg.what == MSG_PREVIEW_START_PLAY -> mActivity.get()?.startRealPlay()
                msg.what == 300 -> Log.d(TAG, ">>> stream type: ${msg.arg1}")
            }
        }
    }

    var selectMonitorInfo: DeviceCamera? = null

    /**获取错误信息 */
    fun dealPlayErrorCode(ecode: Int) {
        // Looks the code up in EzOpenHelper.ERROR_CODE; codes that are not in the table show the
        // generic "未知异常" text.
        if (EzOpenHelper.ERROR_CODE.containsKey(ecode)) {
            val info = EzOpenHelper.ERROR_CODE[ecode]
            showErrorMessage(info as String)
        }
        else
        {
            showErrorMessage("未知异常")
        }
    }

    /**展示异常 */
    fun showErrorMessage(msg: String) {
        // Posts to the UI thread, so callers on any thread can use it.
        doAsync {
            uiThread {
                error_text.text = msg
            }
        }
    }

    /**初始化组件 */
    private fun initComponent() {
        // Clicking an item in the list switches the stream through onMonitorInfoSelect.
        monitor_list.adapter = MonitorInfoAdapter(this) {
            onMonitorInfoSelect(it)
        }
        monitor_list.layoutManager = LinearLayoutManager(this)

        // Registers the surface callbacks that start playback once the surface exists.
        playSurface.holder.addCallback(this)

        btn_close.setOnClickListener {
            finish()
        }

        playSurface.setOnClickListener {
            // Tapping the video shows the overlay when it is hidden and hides it otherwise.
            if (operateLayout.isShown) {
                operateLayout.visibility = View.INVISIBLE
            }
            else {
                operateLayout.visibility = View.VISIBLE
            }
        }
    }


    /**初始化SDK */
    private fun initSDK() {
        //开启sdk日志
        EZOpenSDK.showSDKLog(true)

        //设置是否支持P2P取流
        EZOpenSDK.enableP2P(false)

        if (EzOpenHelper.isTest) {
            //EZOpenSDK 初始化
            EZOpenSDK.initLib(application, EzOpenHelper.appKey)

            Log.d(TAG, "appkey: ${EzOpenHelper.appKey}")

            // Builds four test cameras with hubIndex 1 to 4 (until excludes 5); each index selects
            // a channel of testDeviceSerial, and the first player opens channel 1.
            for (i in 1 until 5) {
                var camera = DeviceCamera()
                camera.hubIndex = i
                camera.id = "测试监控: $i"
                camera.name = "测试监控: $i"
                cameraList.add(camera)
            }
            (monitor_list.adapter as MonitorInfoAdapter).monitorList.addAll(cameraList)
            (monitor_list.adapter as MonitorInfoAdapter).updateUI()

            //token设置
            EZOpenSDK.getInstance().setAccessToken(EzOpenHelper.accessToken)
            player = EZOpenSDK.getInstance().createPlayer(EzOpenHelper.testDeviceSerial, 1)

            v_name = cameraList[0].id
        }
        else {
            token = MidwareHelper.ezToken()

            //token设置
            EZOpenSDK.getInstance().setAccessToken(token)

            // getStringExtra may return null, and calling toString on null gives the text "null".
            endpointID = intent.getStringExtra("endpoint").toString()
            var projectID = intent.getStringExtra("project_id").toString()
            cameraList = MidwareHelper.formatCameraList(projectID, endpointID, intent.getStringExtra("devices").toString())
            Log.d(TAG, "monitorList: $endpointID --- $cameraList")
            // With an empty list no player is created, so the calls below do nothing and no stream
            // starts.
            if (!cameraList.isEmpty()) {
                (monitor_list.adapter as MonitorInfoAdapter).monitorList.addAll(cameraList)
                (monitor_list.adapter as MonitorInfoAdapter).updateUI()

                var camera = cameraList[0]
                createOpenEZPlayer(camera)
            }
        }

        // Playback is not started here; it starts from surfaceCreated or surfaceChanged once the
        // surface is ready.
        handler = EzHandler(this)
        player?.setHandler(handler)
        player?.setSurfaceHold(playSurface.holder)
    }

    /**选择监控 */
    internal fun onMonitorInfoSelect(info: DeviceCamera) {
        // Stops the stream only when it is playing; the old player is then released when the new
        // one is made.
        stopRealPlay()
        if (EzOpenHelper.isTest) {
            player?.release()
            player = null

            Log.d(TAG, "switch camera: ${info.id}")
            player = EZOpenSDK.getInstance().createPlayer(EzOpenHelper.testDeviceSerial, info.hubIndex)
            player?.setHandler(handler)

            // Blocks the calling thread (the main thread when the list is clicked) for half a
            // second before starting the new player.
            SystemClock.sleep(500)
            startRealPlay()
        } else {
            // startRealPlay attaches the handler and the surface that the new player does not have
            // yet.
            createOpenEZPlayer(info)
            startRealPlay()
        }
    }

    fun handlePlaySucceed() {
        // The loading text set by startRealPlay is cleared here once code 102 arrives.
        status = 3
        error_text.text = ""
        player?.openSound()
        // openSound is called a second time, and it is this second result that gets logged.
        val isSoundOpen = player?.openSound()
        Log.d("openSound", isSoundOpen.toString())
    }

    /**创建EZOPEN播放 */
    private fun createOpenEZPlayer(info: DeviceCamera) {
        // The old player is released before the replacement is assigned, so only one player exists
        // at a time.
        cameraID = info.id
        player?.release()
        player = null
        player = when(info.connectType) {
            DeviceCamera.CameraConnectType.HUB -> {
                Log.d(TAG, "create player for hub: ${info.id}, hub_serial: ${info.hubSerial}, hub_index: ${info.hubIndex}")
                // HUB cameras are opened by hub serial and channel index.
                EZOpenSDK.getInstance().createPlayer(info.hubSerial, info.hubIndex)
            }
            DeviceCamera.CameraConnectType.SLB ->  {
                Log.d(TAG, "create player for slb: ${info.id}, serial: ${info.deviceSerial}")
                EZOpenSDK.getInstance().createPlayerWithUrl("ezopen://${info.vCode}@open.ys7.com/${info.deviceSerial}/1.live")
            }
        }
        // Both kinds of camera receive the verify code, even the URL-based one that already has it
        // in its address.
        player?.setPlayVerifyCode(info.vCode)
    }

    /**开启播放 */
    fun startRealPlay() {
        // Returns early while playing, so repeated surface callbacks do not restart the stream.
        if (status == 3) {
            return
        }

        Log.d(TAG, "startRealPlay >>>>> $player")
        // The handler and surface are set again on every call because the player may have just
        // been replaced.
        player?.setHandler(handler)

        //设置Surface
        player?.setSurfaceHold(playSurface.holder)

        player?.let {
            // Status changes to 1 and the loading text appears only when the SDK accepts the
            // start; otherwise status keeps its old value.
            if (it.startRealPlay()) {
                error_text.text = "请稍等，加载中..."
                Log.d(TAG, "startRealPlay >>>>> ")
                status = 1
            }
        }
    }

    /**关闭播放 */
    private fun stopRealPlay() {
        // A stream that is still loading (status 1) is not stopped by this method.
        if (status == 3) {
            player?.let {
                if (it.stopRealPlay()) {
                    player?.closeSound()
                    val closeSound = player?.closeSound()
                    Log.d("closeSound", closeSound.toString())
                    // Status becomes 4 only when the SDK confirms the stop, which lets
                    // startRealPlay run again.
                    status = 4
                }
            }
        }
    }

    private fun saveBitmap(bmp: Bitmap) {
        val per = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (per != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "need request permission!")
            // The bitmap is saved once the storage permission is granted; a denial is only logged.
            PermissionUtils.permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(object: PermissionUtils.SimpleCallback {
                override fun onDenied() {
                    Log.d(TAG, "denied")
                }

                override fun onGranted() {
                    Log.d(TAG, "granted")
                    saveBitmap(bmp)
                }
            }).request()
            return
        } else {
            Log.d(TAG, "permission: ${per}")
        }

        // Writes the JPEG at quality 100 into the public Pictures folder, registers the image with
        // MediaStore and asks the media scanner to index the file.
        val folderPath = PathUtils.getExternalPicturesPath()
        val date = java.util.Date()
        val now: CharSequence = DateFormat.format("yyyy-MM-dd_HH-mm-ss", date)
        // The name combines the endpoint name and a 24-hour timestamp, e.g.
        // "Lab_2024-01-05_15-07-09.jpg", so 3 AM and 3 PM give different names.
        val fileName: String = "${selectMonitorInfo?.endpoint!!.name}_$now.jpg"
        val path = "$folderPath/$fileName"

        Log.d(TAG, "path: $folderPath/$fileName")

        try {
            val file = File(folderPath, fileName)
            val fos: FileOutputStream = FileOutputStream(file)
            fos.use {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }

            MediaStore.Images.Media.insertImage(contentResolver,bmp,path, null)

            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))

            "保存成功".toast(this)
        } catch (e: Exception) {
            Log.d(TAG, "excepion: $e")
        }
    }

    fun takeScreen() {
        // Draws the root view into an ARGB_8888 bitmap of the same size and passes it to
        // saveBitmap, which checks the storage permission first.
        val dView = window.decorView
        val bmp = Bitmap.createBitmap(dView.rootView.width,
            dView.rootView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        dView.rootView.draw(canvas)
        saveBitmap(bmp)
    }

    /**
     * Shows any value's toString as a toast and returns the Toast that is already showing.
     */
    fun Any.toast(context: Context, duration: Int = Toast.LENGTH_SHORT): Toast {
        return Toast.makeText(context, this.toString(), duration).apply { show() }
    }

    /**
     * Writes the root view as a JPEG straight into the external storage root without checking
     * permissions; the timestamp here uses colons, unlike saveBitmap, and any Throwable is only
     * printed.
     */
    private fun takeScreenshot() {
        val now = java.util.Date()
        val nowText = android.text.format.DateFormat.format("yyyy-MM-dd_HH:mm:ss", now)
        try {
            val mPath: String = "${Environment.getExternalStorageDirectory()}/${selectMonitorInfo?.endpoint!!.name}_$nowText.jpeg"
            val v: View = window.decorView.rootView
            val b: Bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.draw(c)

            val imageFile = File(mPath)

            val outputStream = FileOutputStream(imageFile)
            val quality = 100
            outputStream.use {
                b.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                outputStream.flush()
            }

            "保存成功".toast(this)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun onMqttRtData(data: Map<String, String>) {

    }
}
