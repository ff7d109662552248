/*
 * On each broadcast, reports whether a network is connected to the single listener held in the
 * companion object. The receiver does nothing when no listener is set.
 */
package com.cynonex.envp.monitor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?,intent: Intent?) {
        if (connectivityReceiverListener != null){
            connectivityReceiverListener!!.onNetworkConnectionChanged(isConnectedOrConnecting(context!!))
        }
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    @SuppressLint("StaticFieldLeak")
    companion object {
        /**
         * A single shared slot, so assigning a new listener replaces the previous one.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }

    /**
     * Returns false when there is no active network (activeNetworkInfo is null), and otherwise
     * returns its isConnected state.
     */
    private fun isConnectedOrConnecting(context: Context): Boolean{
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netinfo = connectivityManager.activeNetworkInfo
        return netinfo != null && netinfo.isConnected
    }
}
