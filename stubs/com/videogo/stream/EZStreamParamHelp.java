// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.stream;

import android.os.Handler;

/** What a stream plays (device serial and camera number) and the handler that its messages go to. */
public class EZStreamParamHelp {
    public final String deviceSerial;
    public final int cameraNo;
    public final Handler handler;

    public EZStreamParamHelp(String deviceSerial, int cameraNo, Handler handler) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.handler = handler;
    }
}
