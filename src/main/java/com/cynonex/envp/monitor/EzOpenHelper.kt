package com.cynonex.envp.monitor

/**
 * EZVIZ settings of the monitor screens. With isTest the screens play the four channels of the
 * test device, with appKey and accessToken, instead of the cameras that Flutter hands over.
 */
object EzOpenHelper {
    var isTest: Boolean = false
    var appKey: String = ""
    var accessToken: String = ""
    /**
     * With isTest set, the monitor screen lists channels 1 to 4 of this serial instead of the
     * cameras passed in.
     */
    var testDeviceSerial: String = ""

    /** EZVIZ play error codes and the message shown for each. */
    val ERROR_CODE: Map<Int, String> = mapOf(
        400002 to "参数错误",
        400037 to "播放窗口错误",
        400902 to "accessToken异常或失效"
    )
}
