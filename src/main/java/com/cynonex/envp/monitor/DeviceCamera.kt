/*
 * Camera record built by MidwareHelper.formatCameraList; connectType defaults to SLB and endpoint
 * stays null unless it is assigned.
 */
package com.cynonex.envp.monitor

class DeviceCamera : Device(){
    var hubIndex: Int = 0
    var hubSerial: String = ""
    var deviceSerial: String = ""
    var endpoint: IotEndpoint? = null
    var endpointID: String = ""
    var name: String = ""
    var connectType: CameraConnectType = CameraConnectType.SLB
    var vCode: String = ""

    enum class CameraConnectType {
        HUB,
        SLB
    }
}
