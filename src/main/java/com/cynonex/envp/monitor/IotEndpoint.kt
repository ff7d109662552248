/*
 * Endpoint record with an id, a name and a mutable list of Device entries.
 */
package com.cynonex.envp.monitor

class IotEndpoint{
    var id: String =""
    var name: String =""
    var deviceList: java.util.ArrayList<Device> = arrayListOf()
}
