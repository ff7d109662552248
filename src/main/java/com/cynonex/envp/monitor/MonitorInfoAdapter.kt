/*
 * Shows camera names from monitorList as a clickable list and tracks which camera is selected.
 * Clicking a row recolours its name green, returns the previously highlighted name to white,
 * records the camera name and hands the DeviceCamera to the callback given at construction. The
 * click listener finds the item through the row position that onBindViewHolder stores in the view
 * tag. Binding sets each row's colour from the activity's static cameraID. updateUI posts
 * notifyDataSetChanged to the UI thread, so monitorList must already hold the new items.
 */
package com.cynonex.envp.monitor

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynonex.envp.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MonitorInfoAdapter(c: Context, cb: (DeviceCamera) ->Unit) :
    RecyclerView.Adapter<MonitorInfoAdapter.ViewHolder>() {
    var context: Context
    val TAG: String = MonitorInfoAdapter::class.java.name

    var currentCameraName: String = ""
    /**
     * The one name view currently drawn green, kept so the next selection can turn it back to
     * white.
     */
    var lastSelectTextView: TextView? = null
    var monitorList: ArrayList<DeviceCamera> = arrayListOf()
    var mOnClickCallback : (DeviceCamera) ->Unit = {}
    /**
     * Indexes monitorList with the position in the row's tag, so the tag and the list contents
     * must stay in step.
     */
    inner class ClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            val textView = v?.findViewById<TextView>(R.id.name_value)
            if (textView != null) {
                if (lastSelectTextView != null){
                    lastSelectTextView?.setTextColor(Color.WHITE)
                }
                textView.setTextColor(Color.parseColor("#ff00FF7F"))
                lastSelectTextView = textView
                currentCameraName = monitorList[v.tag as Int].name
                mOnClickCallback(monitorList[v.tag as Int])
            } else {
                Log.w(TAG, "could not find view")
            }
        }
    }

    /**
     * Keeps the bound DeviceCamera so onBindViewHolder can compare its id with the selected
     * cameraID.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var info: DeviceCamera = DeviceCamera()
        var nameView: TextView = itemView.findViewById(R.id.name_value)
    }

    init {
        Log.d(TAG, "created")
        context = c
        mOnClickCallback = cb
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.d(TAG, "onCreateViewHolder create view holder $viewType")
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.monitor_info_item, parent, false)
        // The listener is attached once per created view, not per bind, because it reads the
        // current position from the tag.
        view.setOnClickListener(ClickListener())
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        Log.d(TAG, "getItemCount size: " + monitorList.size)
        return monitorList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d(TAG, "onBindViewHolder position: " + position + ", info name： " + monitorList.get(position).name)
        //set text value
        holder.info = monitorList.get(position)
        holder.nameView.text = monitorList.get(position).name
        // ClickListener reads this tag to index monitorList.
        holder.itemView.tag = position

        // Selection colour is decided from the screen's cameraID on each bind, not from the
        // last click, so recycled rows drop a stale highlight.
        val cameraID = if (context is FireMonitorActivity) FireMonitorActivity.cameraID else MonitorActivity.cameraID
        if(holder.info.id == cameraID){
            Log.d(TAG, "onBindViewHolder holder camera name: " +  holder.info.id +", monitor eid: " + cameraID)
            holder.nameView.setTextColor(Color.parseColor("#ff00FF7F"))
            // Recorded so that a later click turns this row back to white.
            lastSelectTextView = holder.nameView
        }else{
            holder.nameView.setTextColor(Color.WHITE)
        }
    }

    /**
     * The doAsync block does no background work; uiThread runs notifyDataSetChanged on the main
     * thread, with the adapter as it. This rebinds every row and recomputes the highlight from
     * cameraID.
     */
    fun updateUI(){
        doAsync {
            uiThread {
                Log.d(TAG, "ui thread size: ${it.monitorList.size}")
                it.notifyDataSetChanged()
            }
        }
    }
}
