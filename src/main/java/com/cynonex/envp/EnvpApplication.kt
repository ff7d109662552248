package com.cynonex.envp

import android.app.Activity
import androidx.multidex.MultiDex
import io.flutter.app.FlutterApplication

class EnvpApplication: FlutterApplication() {


    companion object {
        private var instance: EnvpApplication? = null

        private val activityList: ArrayList<Activity> = ArrayList<Activity>()

        fun instance(): EnvpApplication {
            // Throws if called before onCreate has assigned the instance.
            return instance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化
        instance = this;
        MultiDex.install(instance);
    }

    // 添加Activity
    fun addActivity(activity: Activity?) {
        // The list keeps strong references until exit() runs; a null activity throws here.
        activityList.add(activity!!)
    }

    fun exit() {
        // Finishes every registered activity, then empties the list so a second exit() does
        // nothing.
        activityList.forEach { it.finish() }
        activityList.clear()
    }
}
