// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.stream;

import android.os.Handler;
import android.os.Looper;

import com.ez.player.EZFECMediaPlayer;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.ezdclog.params.EZLogStreamClientParams;
import com.videogo.openapi.ConfigLoader;
import com.videogo.openapi.bean.EZDevicePtzAngleInfo;
import com.videogo.openapi.bean.EZPMPlayPrivateTokenInfo;

/**
 * A stream: the subclass makes its media player, the base starts it and reports, later on the
 * main thread as the stream engine would, handlePlaySuccess or handlePlayerFailed.
 */
public abstract class EZStreamBase {
    protected final EZStreamParamHelp streamParamHelp;
    protected final ConfigLoader.PlayConfig initParam;
    protected EZFECMediaPlayer mediaPlayer;
    protected int streamSource;
    private final EZLogStreamClientParams ezLogStreamClientParams = new EZLogStreamClientParams();

    public EZStreamBase(EZStreamParamHelp streamParamHelp, ConfigLoader.PlayConfig playConfig) {
        this.streamParamHelp = streamParamHelp;
        this.initParam = playConfig;
    }

    protected abstract boolean createEZMediaPlayer();

    public abstract boolean start();

    public boolean startRealPlay() {
        if (!createEZMediaPlayer()) {
            return false;
        }
        ezLogStreamClientParams.timebyLong = System.currentTimeMillis();
        final EZFECMediaPlayer player = mediaPlayer;
        new Handler(Looper.getMainLooper()).post(() -> {
            // In this stub the result depends only on the serial: ERROR_PARAMETER when null or
            // empty, else 0, whereas the real player can also fail on network or device errors.
            int errorCode = player.start(streamParamHelp.deviceSerial);
            if (errorCode == 0) {
                handlePlaySuccess();
            } else {
                handlePlayerFailed(new ErrorInfo(errorCode));
            }
        });
        return true;
    }

    /**
     * The player's stop has an empty body here, so no stream is ended.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void release() {
        stop();
        mediaPlayer = null;
    }

    protected void sendMessage(int what, int arg1, Object obj) {
        Handler handler = streamParamHelp.handler;
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    public EZLogStreamClientParams getEZLogStreamClientParams() {
        return ezLogStreamClientParams;
    }

    protected abstract void handlePlayerFailed(ErrorInfo errorInfo);

    protected abstract void handlePlaySuccess();

    protected abstract void handlePlayFinished();

    protected abstract void handleVideoSizeChange(int videoWidth, int videoHeight);

    protected abstract void handlePlayAdditionalInfo(EZDevicePtzAngleInfo devicePtzAngleInfo);

    protected abstract void handlePlayPrivateTokenInfo(EZPMPlayPrivateTokenInfo ezpmPlayPrivateTokenInfo);
}
