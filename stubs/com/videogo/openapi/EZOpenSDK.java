// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

public class EZOpenSDK {
    private static final String TAG = "EZOpenSDK";
    private static final EZOpenSDK instance = new EZOpenSDK();
    private String accessToken = "";

    public static void showSDKLog(boolean show) {
    }

    public static void enableP2P(boolean enable) {
    }

    /**
     * Only stores the application in PlayAPI and checks the arguments; the real SDK sets up its
     * native libraries here, which this stub skips.
     */
    public static boolean initLib(Application application, String appKey) {
        Log.d(TAG, "initLib appKey: " + appKey + ", application: " + application);
        PlayAPI.mApplication = application;
        return application != null && appKey != null && !appKey.isEmpty();
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    String getAccessToken() {
        return accessToken;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo, null);
    }

    public EZPlayer createPlayerWithUrl(String url) {
        return new EZPlayer(null, 0, url);
    }

    /** Takes a pan/tilt command for a camera; the stand-in logs it. */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) {
        Log.d(TAG, "controlPTZ " + deviceSerial + " " + cameraNo + " " + command + " " + action + " " + speed);
        return true;
    }
}
