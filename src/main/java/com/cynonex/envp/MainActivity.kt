/*
 * Bridges Flutter to native screens through a method channel named com.cynonex.envp.native, which
 * is set up once the engine is configured and routes each call by its method name. init passes the
 * project JSON and the phone number to MidwareHelper. start_monitor and fire_location each answer
 * the caller, then launch MonitorActivity or FireMonitorActivity with endpoint, project_id and
 * devices extras copied from the call arguments. Any other method name is answered with
 * notImplemented.
 */
package com.cynonex.envp

import android.content.Intent
import android.util.Log
import com.cynonex.envp.monitor.FireMonitorActivity
import com.cynonex.envp.monitor.MidwareHelper
import com.cynonex.envp.monitor.MonitorActivity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    // set up the native method channel
    methodChannelListner()
    }

    /**
     * Does nothing if flutterEngine or its dartExecutor is null, so in that case no channel
     * handler is installed.
     */
    private fun methodChannelListner() {
        flutterEngine?.let {
            it.dartExecutor?.let { dartExecutor ->
                MethodChannel(dartExecutor, "com.cynonex.envp.native").setMethodCallHandler{
                    call, result ->
                    when (call.method){
                        "init" -> {
                            Log.d("call.method", "init")
                            val phone  = call.argument<String>("phone")
                            val configStr : String? = call.argument<String>("project_info")
                            // Config is applied only when both project_info and phone are present;
                            // otherwise it is ignored. Either way the call is answered.
                            if (configStr != null && phone != null) {
                                MidwareHelper.config(configStr, phone)
                            }
                            result.success(null)
                        }

                        "start_monitor" -> {
                            Log.d("call.method", "start_monitor")
                            // The reply is sent before the arguments are read, so Flutter has
                            // already received 1 even if the activity launch below throws.
                            result.success(1)
                            val endpointID = call.argument<String>("endpoint_id")
                            val project_id = call.argument<String>("project_id")
                            val devices_str = call.argument<String>("devices")
                            // Kotlin's toString on a null reference yields the text "null", so
                            // this log line works even when devices is missing.
                            Log.d("start_monitor devices ", devices_str.toString())
                            // Arguments missing from the call become null extras, and endpoint_id
                            // reaches the activity under the key endpoint, not endpoint_id.
                            val intent = Intent(this, MonitorActivity::class.java)
                            intent.putExtra("endpoint", endpointID)
                            intent.putExtra("project_id", project_id)
                            intent.putExtra("devices", devices_str)
                            Log.d("", "start normal monitor of: ${endpointID}");
                            startActivity(intent)
                        }

                        "fire_location" -> {
                            Log.d("call.method", "fire_location")
                            result.success(1)
                            val endpointID = call.argument<String>("endpoint_id")
                            val project_id = call.argument<String>("project_id")
                            val devices_str = call.argument<String>("devices")
                            Log.d("endpointID >>>", endpointID.toString())
                            // Takes the same extras under the same keys as start_monitor; only the
                            // target activity differs.
                            val intent = Intent(this, FireMonitorActivity::class.java)
                            intent.putExtra("endpoint", endpointID)
                            intent.putExtra("project_id", project_id)
                            intent.putExtra("devices", devices_str)
                            startActivity(intent)
                        }

                        else -> result.notImplemented()
                    }
                }
            }
        }
    }
}
