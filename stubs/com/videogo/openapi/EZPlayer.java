// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;

/** Answers on its handler: 102 when play starts, 103 with an ErrorInfo when it cannot. */
public class EZPlayer {
    /** Error code when no access token is set. */
    public static final int ERROR_ACCESS_TOKEN = 400902;

    public final String deviceSerial;
    public final int cameraNo;
    public final String url;
    private String verifyCode;
    private Handler handler;
    private boolean playing;
    private boolean soundOpen;
    private boolean released;

    EZPlayer(String deviceSerial, int cameraNo, String url) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.url = url;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Ignores the holder, unlike the real player, which draws the video on it.
     */
    public boolean setSurfaceHold(SurfaceHolder surfaceHolder) {
        return !released;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getPlayVerifyCode() {
        return verifyCode;
    }

    /**
     * Reports at once and contacts no device, unlike the real player: 103 without an access token,
     * else 102.
     */
    public boolean startRealPlay() {
        if (released || handler == null) {
            return false;
        }
        String token = EZOpenSDK.getInstance().getAccessToken();
        if (token == null || token.isEmpty()) {
            handler.obtainMessage(103, new ErrorInfo(ERROR_ACCESS_TOKEN)).sendToTarget();
        } else {
            playing = true;
            handler.sendEmptyMessage(102);
        }
        return true;
    }

    public boolean stopRealPlay() {
        boolean wasPlaying = playing;
        playing = false;
        soundOpen = false;
        return wasPlaying;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean openSound() {
        soundOpen = playing;
        return soundOpen;
    }

    public boolean closeSound() {
        soundOpen = false;
        return true;
    }

    public boolean isSoundOpen() {
        return soundOpen;
    }

    public void release() {
        stopRealPlay();
        released = true;
        handler = null;
    }

    public boolean isReleased() {
        return released;
    }
}
