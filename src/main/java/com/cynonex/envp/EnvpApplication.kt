/*
 * Application subclass that stores itself in a static slot on creation, installs MultiDex and
 * registers a receiver for connectivity changes; it also keeps a static list of activities so that
 * exit() can finish them all at once.
 */
package com.cynonex.envp

import android.app.Activity
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.multidex.MultiDex
import com.cynonex.envp.monitor.NetBroadcastReceiver
import io.flutter.app.FlutterApplication

class EnvpApplication: FlutterApplication() {


    companion object {
        private var instance: EnvpApplication? = null

        private val activityList: ArrayList<Activity> = ArrayList<Activity>()

        /**
         * Throws if called before onCreate has run, because the slot is null until then.
         */
        fun instance(): EnvpApplication {
            return instance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化
        instance = this;
        MultiDex.install(instance);
        // 网络变化通知当前的监控页面
        registerReceiver(NetBroadcastReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    // 添加Activity
    fun addActivity(activity: Activity?) {
        activityList.add(activity!!)
    }

    fun exit() {
        activityList.forEach { it.finish() }
        activityList.clear()
    }
}
