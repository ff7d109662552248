/*
 * Holds project configuration and realtime data for the whole process. config parses the project
 * JSON, keeps it together with the phone number, and initialises EZOpenSDK when an app key is
 * present; the getters read from that JSON and return empty or null before config has run.
 * formatCameraList builds DeviceCamera records from a devices JSON array, and savaRtData caches
 * parsed key=value messages by devno.
 */
package com.cynonex.envp.monitor

import android.os.Handler
import android.util.Log
import com.cynonex.envp.EnvpApplication
import com.videogo.openapi.EZOpenSDK
import org.json.JSONArray
import org.json.JSONObject

object MidwareHelper {
    private var transacation: Int = 0
    private var sequence: Int = 1000
    private var userPhone: String = ""
    val TAG = "MidwareHelper"
    var configure: JSONObject? = null
    val rtdataCache = mutableMapOf<String, Any>()
    val endpoints = mutableMapOf<String, JSONObject>()


    var handler: Handler = Handler()
    var runnable: Runnable = object : Runnable {
        override fun run() {
        }
    }


    fun setRoles(role: String) {
        when (configure) {
            null, {} -> return
        }
        // For example, id P1 and role admin give P1_admin; getString throws if the config has no
        // id.
        val id: String = "${configure!!.getString("id")}_${role}"

        Log.d(TAG, "set role: $id")
    }

    fun config(str: String, phone: String) {
        Log.d(TAG, "---- called config.")
        val c = JSONObject(str)
        userPhone = phone
        configure = c

        // The SDK is initialised only for a non-empty key; a config without ez_app_key makes
        // getString throw here.
        if (ezAppKey() != ""){
            Log.d(TAG, "---- called config--EZOpenSDK.initLib.>>>>>>>>" + EZOpenSDK.initLib(EnvpApplication.instance(), ezAppKey()));
        }
    }

    fun getEndpoint(e: String): JSONObject? {
        when (configure) {
            null, {} -> return null
        }
        return endpoints[e]
    }

    fun ezToken(): String {
        when (configure) {
            null, {} -> return ""
        }
        return (configure!!.getString("ez_app_token"))
    }

    fun ezAppKey(): String {
        when (configure) {
            null, {} -> return ""
        }
        return (configure!!.getString("ez_app_key"))
    }

    fun formatCameraList(projectID: String, endpointID: String, devStr: String): ArrayList<DeviceCamera> {
        Log.d(TAG, "---- called config formatCameraList $devStr");
        val jsonList = JSONArray(devStr)
        val returnList = ArrayList<DeviceCamera>()
        for (i in 0 until jsonList.length()) {
            val dev = jsonList.get(i) as JSONObject
            val devID = dev.optString("id")

            // A device counts as a camera if its id contains #CAMERA or its type equals camera.
            if (devID.contains("#CAMERA")
                || (dev.optString("type") != null && (dev.optString("type") == "camera"))
            ) {
                val cameraDev = DeviceCamera()
                // For the four listed projects the index is shifted up by one, so hub_index 0
                // becomes 1; all other projects keep the value as given.
                cameraDev.hubIndex = when (projectID) {
                    "gjjkzx"-> dev.getInt("hub_index") + 1
                    "lzfybf"-> dev.getInt("hub_index") + 1
                    "cdhg" -> dev.getInt("hub_index") + 1
                    "btmlszps" -> dev.getInt("hub_index") + 1
                    else -> dev.getInt("hub_index")
                }
                Log.d(TAG, "---- called config dev $dev");
                Log.d(TAG, "dev name --- ${dev.has("name")}");

                // getString throws on a missing serial, hub_serial, id, connect_type or vcode,
                // which aborts the whole list; only name falls back to empty.
                cameraDev.deviceSerial = dev.getString("serial")
                cameraDev.hubSerial = dev.getString("hub_serial")
                cameraDev.id = dev.getString("id")
                cameraDev.name = if (dev.has("name")) (if (dev.getString("name") != null) dev.getString("name") else "") else ""
                cameraDev.connectType = if ("slb" == dev.getString("connect_type")) DeviceCamera.CameraConnectType.SLB else DeviceCamera.CameraConnectType.HUB
                cameraDev.vCode = dev.getString("vcode")
                cameraDev.endpointID = endpointID
                returnList.add(cameraDev)
            }
        }
        return returnList
    }


    fun savaRtData(msg: String): Map<String, Any> {
        val rtdata = parseMsg(msg)
        // Throws if the message has no devno; a later message with the same devno replaces the
        // cached entry.
        rtdataCache[rtdata["devno"]!!] = rtdata

        return rtdata
    }

    fun parseMsg(msg: String): Map<String, String> {
        // For example, devno=5,temp=20 maps devno to 5 and temp to 20; a part without = makes k[1]
        // throw, and a repeated key keeps its last value.
        val data = msg.split(",");
        val res = mutableMapOf<String, String>();
        for (x in data) {
            val k = x.split("=");
            res[k[0]] = k[1];
        }
        return res;
    }

}
