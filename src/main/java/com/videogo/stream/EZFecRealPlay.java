/*
 * Plays a live stream through a fisheye-correction player and lets touch gestures steer the
 * corrected views. Player callbacks are turned into numbered messages and into timing fields of
 * the stream log parameters. Correction opens up to six sub-ports on the player, each drawn on the
 * SurfaceHolder at the same index. The port array (-1 means no port) and the applied type and
 * placement are shared by the open, close and touch paths. Callers set the surfaces with
 * setSurfaceHolds before openFecCorrect, because ports are bound to whatever holders are stored
 * when they are created, and they call onFecTouchDown before moves so the drag has a start point.
 */
package com.videogo.stream;

import android.view.SurfaceHolder;

import com.ez.player.EZFECMediaPlayer;
import com.ez.statistics.RootStatistics;
import com.ez.stream.EZStreamClientManager;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.ezdclog.EZDcLogManager;
import com.videogo.ezdclog.params.EZLogStreamClientParams;
import com.videogo.openapi.ConfigLoader;
import com.videogo.openapi.PlayAPI;
import com.videogo.openapi.bean.EZDevicePtzAngleInfo;
import com.videogo.openapi.bean.EZPMPlayPrivateTokenInfo;
import com.videogo.util.JsonTools;
import com.videogo.util.LogUtil;

import java.util.HashMap;

/**
 * The correction and touch methods cast mediaPlayer to EZFECMediaPlayer, which is the type
 * createEZMediaPlayer builds.
 */
public class EZFecRealPlay extends EZStreamBase {
    protected final String TAG = "EZFecRealPlay";
    //fec子矫正窗口的数量
    private static final int SUB_PORT_COUNT = 6;

    /**
     * getFecParam replaces a PTZ window centre of exactly (0.5, 0.5) with CENTER_POSITION_OFFSET
     * on both axes and then re-reads the parameters.
     */
    private static final float CENTER_POSITION = 0.5F;
    private static final float CENTER_POSITION_OFFSET = 0.4999F;

    /**
     * Indexed like fecSubPorts. setSurfaceHolds writes it, and createFecSubPorts binds each new
     * port to the holder at its index.
     */
    private SurfaceHolder[] fecSurfaceHolders = new SurfaceHolder[SUB_PORT_COUNT];
    /**
     * A value of -1 marks an unused slot. Slot 0 being in use is what isOpen, createFecSubPorts
     * and destroyFecSubPorts test as "correction is open".
     */
    private int[] fecSubPorts = {-1, -1, -1, -1, -1, -1};
    /**
     * The requested correction type. 0 makes four PTZ windows, 1 and 2 make one window each, and
     * -1 means none. The touch and scale paths branch on it.
     */
    public int fecCorrectType = -1;
    public int fecPlaceType = 3;
    /**
     * Parameters read back from the player for the touched port. getFecParam refreshes them on
     * touch down, and the drag paths fetch them lazily while they are null.
     */
    private EZFECMediaPlayer.EZFISHEYE_PARAM fecParam;

    //当前已打开的矫正参数
    private int inFecCorrectType = -1;
    /**
     * Mirrors the type and placement actually applied to the player. openFecCorrectInternal
     * compares against these to skip rebuilds, and closeFecCorrect resets them to -1 and 0.
     */
    private int inFecPlaceType = 0;

    //记录子窗口移动位置。key为设备序列号-通道号-类型
    private HashMap<String, float[][]> fecMovePositionsMap = new HashMap<>();

    //用来记录每个fec图像当前的缩放比例
    private float[] fecTouchScales = {1F, 1F, 1F, 1F, 1F, 1F};
    //用来记录每个fec图像开始缩放时的状态
    private float[] fecTouchBaseScales = {1F, 1F, 1F, 1F, 1F, 1F};
    //用来记录每个fec图像最近的缩放距离
    private float[] fecTouchLastDistances = {1F, 1F, 1F, 1F, 1F, 1F};
    //用来记录每个fec图像是否可缩放状态
    private boolean[] fecTouchScalables = new boolean[SUB_PORT_COUNT];
    //用来记录每个fec图像是否可拖动状态
    private boolean[] fecTouchDraggables = new boolean[SUB_PORT_COUNT];
    //x,y移动的起始位置
    private float xDistance = 0.f;
    /**
     * xDistance and yDistance hold the touch-down point, not distances. getFecOffset measures each
     * horizontal drag from xDistance, so the offset is a total from the start of the gesture, not
     * a sum of steps.
     */
    private float yDistance = 0.f;
    //记录移动的偏移值
    private float currentOffSet = 0.f;//当前手势移动偏移量
    /**
     * Set to -1 by openFecCorrect unless the selection is kept. Only the default branch of
     * onFecTouchDown assigns a port index to it.
     */
    int selectedPtzIndex = 0;

    private boolean scrollResultX = true;
    private boolean scrollResultY = true;

    public EZFecRealPlay(EZStreamParamHelp streamParamHelp, ConfigLoader.PlayConfig playConfig) {
        super(streamParamHelp, playConfig);
        this.streamSource = 0;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    protected boolean createEZMediaPlayer() {
        // The stream client is created from the application context. The player's UUID and play
        // type 1 go into the log parameters that the success and failure handlers fill later.
        mediaPlayer = new EZFECMediaPlayer(EZStreamClientManager.create(PlayAPI.mApplication.getApplicationContext()), initParam);

        getEZLogStreamClientParams().opId = mediaPlayer.getUUID();
        getEZLogStreamClientParams().plTp = 1;
        return true;
    }

    @Override
    public boolean start() {
        // A false result from the base real-play start is passed straight back and nothing is
        // logged.
        if (!super.startRealPlay()) {
            return false;
        }

        LogUtil.d(TAG, "streamsdk. start fecrealplay");
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        // After the base stop, the same message 133 that handlePlayFinished sends is posted.
        handleStopSuccess();
    }

    @Override
    protected void handlePlayerFailed(ErrorInfo errorInfo) {
        LogUtil.d(TAG, "EZFecRealPlay. handlePlayerFailed = " + errorInfo.errorCode);
        // Message 103 carries the error code as its integer argument and the whole ErrorInfo as
        // its payload.
        sendMessage(103, errorInfo.errorCode, errorInfo);

        EZLogStreamClientParams ezLogStreamClientParams = getEZLogStreamClientParams();
        //该错误码不上报
        if (errorInfo.errorCode != 400037 && mediaPlayer != null && ezLogStreamClientParams.cost == 0) {
            ezLogStreamClientParams.errCd = errorInfo.errorCode;
            ezLogStreamClientParams.cost = (int) (System.currentTimeMillis() - ezLogStreamClientParams.timebyLong);
            RootStatistics rootStatistics = JsonTools.fromJson(mediaPlayer.getRootStatistics(), RootStatistics.class);
            ezLogStreamClientParams.via = rootStatistics != null ? rootStatistics.mFirstVIA_OK : -1;
            EZDcLogManager.getInstance().submit(ezLogStreamClientParams);
        }
    }

    @Override
    protected void handlePlaySuccess() {
        LogUtil.d(TAG, "EZFecRealPlay. handlePlaySuccess");
        sendMessage(102, 0, null);

        EZLogStreamClientParams ezLogStreamClientParams = getEZLogStreamClientParams();

        // Fills the same fields as a failure, with errCd 0, but only a failure submits them here.
        if (mediaPlayer != null && ezLogStreamClientParams.cost == 0) {
            ezLogStreamClientParams.cost = (int) (System.currentTimeMillis() - ezLogStreamClientParams.timebyLong);
            RootStatistics rootStatistics = JsonTools.fromJson(mediaPlayer.getRootStatistics(), RootStatistics.class);
            ezLogStreamClientParams.via = rootStatistics != null ? rootStatistics.mFirstVIA_OK : -1;
            ezLogStreamClientParams.errCd = 0;
        }
    }

    @Override
    protected void handlePlayFinished() {
        LogUtil.d(TAG, "EZFecRealPlay. handlePlayFinished");
        sendMessage(133, 0, null);
    }

    @Override
    protected void handleVideoSizeChange(int videoWidth, int videoHeight) {
        LogUtil.d(TAG, "EZFecRealPlay. handleVideoSizeChange");
        // The payload is the size as "width:height" text, e.g. 1920 by 1080 gives "1920:1080".
        sendMessage(134, 0, videoWidth + ":" + videoHeight);
    }

    @Override
    protected void handlePlayAdditionalInfo(EZDevicePtzAngleInfo devicePtzAngleInfo) {
        sendMessage(122, 0, devicePtzAngleInfo);
    }

    @Override
    protected void handlePlayPrivateTokenInfo(EZPMPlayPrivateTokenInfo ezpmPlayPrivateTokenInfo) {
        sendMessage(135, 0, ezpmPlayPrivateTokenInfo);
    }

    protected void handleStopSuccess() {
        LogUtil.d(TAG, "EZFecRealPlay. handleStopSuccess");
        sendMessage(133, 0, null);
    }

    /**
     * 给每个子窗口设置显示Surface
     *
     * @param i              子窗口索引，从0开始
     * @param surfaceHolder  Surface
     * @param forceRepainter true:surfaceHolder没区别,也画图
     */
    private void setSurfaceHolder(int i, SurfaceHolder surfaceHolder, boolean forceRepainter) {
        // Acts only when the player exists and the port at index i is created. Otherwise the call
        // has no effect.
        if (mediaPlayer != null && fecSubPorts[i] != -1) {
            // The old surface is detached before the new one is attached. The array itself is not
            // written here; callers in this class pass fecSurfaceHolders[i].
            if (forceRepainter || fecSurfaceHolders[i] != surfaceHolder) {
                if (fecSurfaceHolders[i] != null) {
                    ((EZFECMediaPlayer) mediaPlayer).setDisplay(fecSubPorts[i], null);
                }
                if (surfaceHolder != null) {
                    ((EZFECMediaPlayer) mediaPlayer).setDisplay(fecSubPorts[i], surfaceHolder);
                }

                // Playback is refreshed only once every created port has a surface. In four-PTZ
                // mode, holders 0 to 3 must be set; slots 4 and 5 stay -1 and are ignored.
                if (checkAllFecSurfaceSet()) {
                    mediaPlayer.refreshPlay();
                }
            }
        }
    }

    /**
     * Returns true when no created port lacks a holder, including when no port exists at all.
     */
    private boolean checkAllFecSurfaceSet() {
        boolean ret = true;
        for (int i = 0; i < fecSubPorts.length; i++) {
            if (fecSubPorts[i] != -1 && fecSurfaceHolders[i] == null) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Copies min(shs.length, 6) holders. A shorter array leaves the later slots as they were,
     * extra entries are ignored, and ports that are already open are not rebound here.
     */
    public void setSurfaceHolds(SurfaceHolder[] shs) {
        if (shs == null || shs.length == 0) {
            LogUtil.d(TAG, "EZFecRealPlay. setSurfaceHolds shs's length must > 0");
            return;
        }
        int length = SUB_PORT_COUNT;
        if (shs.length < SUB_PORT_COUNT) {
            length = shs.length;
        }
        for (int i = 0; i < length; i++) {
            fecSurfaceHolders[i] = shs[i];
        }
    }

    /**
     * 打开鱼眼矫正
     *
     * @param fecCorrectType 矫正类型
     * @param fecPlaceType   安装方式
     * @param keepSelection  true:即使参数未变也重新打开，并保留选中的ptz窗口
     */
    public void openFecCorrect(int fecCorrectType, int fecPlaceType, boolean keepSelection) {
        // With keepSelection true, the body runs even for unchanged values. openFecCorrectInternal
        // still returns early when the applied values match, so such a call may only reset the
        // gesture flags.
        if (this.fecCorrectType != fecCorrectType || this.fecPlaceType != fecPlaceType || keepSelection) {
            this.fecCorrectType = fecCorrectType;
            this.fecPlaceType = fecPlaceType;
            // Each window's flags are reset from the new type. Type 0 is scalable and draggable,
            // types 1 and 2 are only draggable, and other types are neither.
            for (int i = 0; i < SUB_PORT_COUNT; i++) {
                this.fecTouchScalables[i] = this.isFecScalable();
                this.fecTouchDraggables[i] = this.isFecDraggable();
            }
            if (!keepSelection) {
                this.selectedPtzIndex = -1;
            }
            openFecCorrectInternal(fecCorrectType, fecPlaceType);
        }
    }

    /**
     * @param correctType 矫正类型
     * @param position    安装方式
     */
    private boolean openFecCorrectInternal(int correctType, int position) {
        // Without a player, false is returned and the applied values are left unchanged.
        if (mediaPlayer == null) {
            return false;
        }
        if (inFecCorrectType == correctType && inFecPlaceType == position) {
            return true;
        }
        inFecCorrectType = correctType;
        inFecPlaceType = position;
        // Ports are rebuilt only for a type of 0 or more with a placement above 0. Any other pair,
        // such as type -1 or placement 0, closes correction. Destroying comes first because
        // createFecSubPorts does nothing while slot 0 is in use.
        if (correctType > -1 && position > 0) {
            destroyFecSubPorts();
            if (!createFecSubPorts(correctType, position)) {
                return false;
            }
        } else {
            closeFecCorrect(false);
        }
        return true;
    }

    /**
     * The applied values are cleared even without a player, so the next open is not skipped as
     * unchanged.
     */
    public void closeFecCorrect(boolean isOpenFisheyePreview) {
        inFecCorrectType = -1;
        inFecPlaceType = 0;
        if (mediaPlayer == null) {
            return;
        }
        destroyFecSubPorts();
    }

    /**
     * fec矫正
     *
     * @param correctType 矫正模式
     * @param placeType   安装方式
     */
    private boolean createFecSubPorts(int correctType, int placeType) {
        // Returns true without creating anything when slot 0 is already in use or the type is not
        // 0, 1 or 2.
        boolean result = true;
        if (mediaPlayer != null && fecSubPorts[0] == -1) {
            EZFECMediaPlayer ezfecMediaPlayer = (EZFECMediaPlayer) mediaPlayer;
            switch (correctType) {
                // A failed port sets result to false, but the loop still tries the remaining
                // windows. Ports that were created stay open.
                case 0: {//4个ptz窗口
                    float[][] positions = getFecMovePositions(correctType, placeType);
                    for (int i = 0; i < 4; i++) {
                        fecSubPorts[i] = ezfecMediaPlayer.createFEC(placeType, 0);
                        if (fecSubPorts[i] != -1) {
                            // Each window starts at its cached centre, which may be a position
                            // saved from an earlier drag.
                            if (!ezfecMediaPlayer.setParamFEC(fecSubPorts[i], 8, 0, 0,
                                    positions[i][0], positions[i][1], 0, 0, 0, 0)) {
                                LogUtil.d(TAG, "EZFecRealPlay. setParamFEC " + i + " return fail");
                            }
                            setSurfaceHolder(i, fecSurfaceHolders[i], true);
                        } else {
                            result = false;
                        }
                    }
                    break;
                }
                case 1: {
                    // The correction type itself is passed as the mode argument to createFEC. A
                    // failure returns false at once.
                    fecSubPorts[0] = ezfecMediaPlayer.createFEC(placeType, 1);
                    if (fecSubPorts[0] != -1) {
                        setSurfaceHolder(0, fecSurfaceHolders[0], true);
                    } else {
                        return false;
                    }
                    break;
                }
                case 2: {
                    fecSubPorts[0] = ezfecMediaPlayer.createFEC(placeType, 2);
                    if (fecSubPorts[0] != -1) {
                        setSurfaceHolder(0, fecSurfaceHolders[0], true);
                    } else {
                        return false;
                    }
                    break;
                }
            }
        }
        return result;
    }

    private void destroyFecSubPorts() {
        // The PTZ outline mode is reset to 0 before the ports are destroyed. Callers reach this
        // only after checking mediaPlayer, because a created port dereferences it.
        if (fecSubPorts[0] != -1) {
            if (!((EZFECMediaPlayer) mediaPlayer).setPTZoutLineShowMode(0)) {
                LogUtil.d(TAG, "EZFecRealPlay. setPTZLineShowMode return fail");
            }
        }
        for (int i = 0; i < fecSubPorts.length; i++) {
            if (fecSubPorts[i] != -1) {
                LogUtil.d(TAG, "destroyFEC index = " + i);
                ((EZFECMediaPlayer) mediaPlayer).destroyFEC(fecSubPorts[i]);
                fecSubPorts[i] = -1;
            }
        }
    }

    /**
     * 计算并缓存每个子窗口的默认中心位置
     */
    private float[][] getFecMovePositions(int correctType, int placeType) {
        // subPortSize is 4 for type 0 and 0 otherwise.
        int subPortSize = correctType == 0 ? 4 : 0;
        int positionType = correctType == 0 ? 1 : 0;
        // positionType is 1 only for the 4-PTZ layout. Only correctType 0 reaches this method, so
        // the 360 / subPortSize step never divides by zero here.
        String key = streamParamHelp.deviceSerial + "-" + streamParamHelp.cameraNo + "-" + positionType;
        // The cached array itself is returned, so setFecMovePosition writes dragged positions into
        // it. They survive close and reopen for the same device serial and camera number.
        float[][] result = fecMovePositionsMap.get(key);
        if (result == null || result.length != subPortSize) {
            float startAngle = 0f;
            float subViewAngle = 360f / subPortSize;
            if (subPortSize == 4) {
                startAngle = 180f;
            }
            float offsetAngle = subViewAngle / 2f;
            float radius = 0.2f;
            // With four windows, subViewAngle is 90, startAngle is 180, offsetAngle is 45, and h =
            // 0.2 / cos 45° ≈ 0.283, so each centre lies 0.2 from the middle on both axes.
            double h = radius / Math.cos(Math.toRadians(offsetAngle));
            result = new float[subPortSize][2];

            // The angle steps clockwise from 135°, and y is subtracted because screen y grows
            // downward. Windows 0 to 3 get (0.3,0.3), (0.7,0.3), (0.7,0.7) and (0.3,0.7).
            for (int i = 0; i < subPortSize; i++) {
                double pt = startAngle - offsetAngle - i * subViewAngle;
                float[] pos = new float[2];
                pos[0] = (float) (CENTER_POSITION + h * Math.cos(Math.toRadians(pt)));
                pos[1] = (float) (CENTER_POSITION - h * Math.sin(Math.toRadians(pt)));
                result[i] = pos;
            }
            fecMovePositionsMap.put(key, result);
        }
        return result;
    }

    public boolean isOpen() {
        return (mediaPlayer != null && fecSubPorts[0] != -1);
    }

    /**
     * Reflects the current type only. openFecCorrect copies it into the per-window flags that
     * isFecScalable(int) reads.
     */
    public boolean isFecScalable() {
        return (fecCorrectType == 0);
    }

    public boolean isFecDraggable() {
        return (fecCorrectType == 0 || fecCorrectType == 1 || fecCorrectType == 2);
    }

    public boolean isFecPtz(int index) {
        // The port array is read before the 0 to 3 range test, so index must already be between 0
        // and 5.
        if (mediaPlayer != null && fecSubPorts[index] != -1) {
            if (fecCorrectType == 0) {
                if (index >= 0 && index <= 3) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFecScalable(int index) {
        return fecTouchScalables[index];
    }

    /**
     * The override lasts until the next openFecCorrect that passes its change test, which resets
     * every window.
     */
    public void setFecScalable(int index, boolean scalable) {
        fecTouchScalables[index] = scalable;
    }

    public boolean isFecDraggable(int index) {
        return fecTouchDraggables[index];
    }

    public void setFecDraggable(int index, boolean draggable) {
        fecTouchDraggables[index] = draggable;
    }

    /**
     * Gestures on a window without a port are ignored entirely.
     */
    public void onFecTouchDown(int index, float x, float y) {
        if (mediaPlayer != null && fecSubPorts[index] != -1) {
            LogUtil.d(TAG, String.format("EZFecRealPlay. onFecTouchDown index:%d,x=%f,y=%f", index, x, y));
            scrollResultX = true;
            scrollResultY = true;
            xDistance = x;
            yDistance = y;
            switch (fecCorrectType) {
                case 0: {
                    // The normalized touch-down point becomes the reference that
                    // setFecMovePosition needs. Without it, drags in type 0 do nothing.
                    this.refPtzParam = getPtzPosition(index, xDistance, yDistance);
                    getFecParam(index);
                    break;
                }
                case 1:
                case 2: {
                    getFecParam(index);
                    break;
                }
                default: {
                    //记住选中的ptz窗口
                    int currentPort = ((EZFECMediaPlayer) mediaPlayer).getCurrentPTZPortFEC(0,
                            x / fecSurfaceHolders[index].getSurfaceFrame().width(),
                            y / fecSurfaceHolders[index].getSurfaceFrame().height());
                    for (int i = 0; i < fecSubPorts.length; i++) {
                        if (fecSubPorts[i] == currentPort) {
                            selectedPtzIndex = i;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    public void onFecTouchMove(int index, float x, float y) {
        // Moves go through only when the window's draggable flag is set. Types other than 0, 1 and
        // 2 are ignored.
        if (mediaPlayer != null && isFecDraggable(index) && fecSubPorts[index] != -1) {
            LogUtil.d(TAG, String.format("EZFecRealPlay. onFecTouchMove index:%d,x=%f,y=%f", index, x, y));
            switch (fecCorrectType) {
                case 0:
                    setFecMovePosition(index, x, y);
                    break;
                case 1:
                case 2:
                    // In single-window modes a full-width drag equals 360, so only horizontal
                    // motion matters.
                    setFecMoveOffset(index, x, 360f);
                    break;
            }
        }
    }

    public void onFecTouchUp(int index) {
        if (mediaPlayer != null && fecSubPorts[index] == -1) {
        }
    }

    //FEC缩放
    public void onFecTouchStartScale(int index, float factor) {
        if (!isFecScalable(index)) {
            return;
        }
        // The scale at gesture start is kept, so later factors are applied relative to it.
        fecTouchBaseScales[index] = fecTouchScales[index];
        fecTouchLastDistances[index] = factor;
    }

    public void onFecTouchScale(int index, float scaleFactor, float maxValue) {
        if (!isFecScalable(index)) {
            return;
        }
        // scaleFactor is measured from gesture start. Example: base 1.5 and factor 2 give 3. An
        // unchanged scale sends nothing.
        float scale = fecTouchBaseScales[index] * scaleFactor;
        if (fecTouchScales[index] != scale) {
            fecTouchScales[index] = scale;
            onFecTouchScaleInternal(index, scale, maxValue);
        }
    }

    //FEC缩放
    private void onFecTouchScaleInternal(int index, float scaleFactor, float maxValue) {
        if (mediaPlayer != null && isFecScalable(index) && fecSubPorts[index] != -1) {
            EZFECMediaPlayer ezfecMediaPlayer = (EZFECMediaPlayer) mediaPlayer;
            switch (fecCorrectType) {
                case 0: {
                    // Example: scale 3 with max 4 gives (3-1)/4 = 0.5. Scale 6 is clipped to 4 and
                    // gives 0.75. A scale below 1 gives a negative value.
                    float zoom = (Math.min(scaleFactor, maxValue) - 1f) / maxValue;
                    LogUtil.d(TAG, "setFecScale setParamFEC " + scaleFactor + " " + maxValue + " " + zoom);
                    if (!ezfecMediaPlayer.setParamFEC(fecSubPorts[index],
                            2, zoom, 0f, 0f, 0f, 0f, 0f, 0f, 0f)) {
                        LogUtil.d(TAG, "setFecScale setParamFEC return fail");
                    }
                    break;
                }
                default: {
                    LogUtil.d(TAG, String.format("onFecTouchScale index:%d,scaleFactor:%f", index, scaleFactor));
                    EZFECMediaPlayer.EZFECTransformElement transElement = new EZFECMediaPlayer.EZFECTransformElement();
                    // A pinch-in (scaleFactor below 1) gives a positive delta. The delta is clipped
                    // so the rotate value never exceeds maxValue. Example: fValue 3.5, max 4,
                    // scaleFactor 0.5 gives delta 1, which is clipped to 0.5.
                    float delta = (1.0f - scaleFactor) * 2.0f;
                    // The current rotate value is read first. When it is null, the gesture is
                    // dropped without a change.
                    EZFECMediaPlayer.EZFECTransformElement srtransElement = ezfecMediaPlayer.getFish3DRotate(fecSubPorts[index]);
                    if (srtransElement == null) {
                        return;
                    }
                    LogUtil.i(TAG, "onFecTouchScale srtransElement.fValue = " + srtransElement.fValue);
                    //到达边界不处理
                    if (srtransElement.fValue >= maxValue && delta > 0) {
                        return;
                    }
                    transElement.fValue = ((srtransElement.fValue + delta <= maxValue) ? delta : (maxValue - srtransElement.fValue));
                    if (!ezfecMediaPlayer.setFish3DRotate(fecSubPorts[index], transElement)) {
                        LogUtil.d(TAG, "onFecTouchScale setFish3DRotate return fail");
                    }
                    break;
                }
            }
        }
    }

    /**
     * 水平拖动时设置画面偏移
     */
    private void setFecMoveOffset(int index, float x, float h) {
        // fecParam is normally set at touch down. This lazy read covers a move without a prior
        // down.
        if (fecParam == null) {
            getFecParam(index);
        }
        float offset = getFecOffset(index, x, h);
        // An unchanged offset skips the player call and the refresh.
        if (currentOffSet == offset) {
            LogUtil.e(TAG, "setFecMoveOffset offset return");
            return;
        }
        // The offset is stored only when it is about to be sent, so a skipped update keeps the
        // last applied value.
        if (fecParam != null && fecSubPorts[index] != -1) {
            this.currentOffSet = offset;
            LogUtil.d(TAG, "setFecMoveOffset offset:" + offset);
            EZFECMediaPlayer ezfecMediaPlayer = (EZFECMediaPlayer) mediaPlayer;
            if (ezfecMediaPlayer.setParamFEC(fecSubPorts[index],
                    4, 0, currentOffSet, 0, 0, 0, 0, 0, 0)) {
                ezfecMediaPlayer.refreshPlay();
            } else {
                LogUtil.d(TAG, "setFecMoveOffset setParamFEC return fail");
            }
        }
    }

    /**
     * currentPtzParam holds the last normalized point applied in a drag. refPtzParam holds the
     * touch-down point.
     */
    private EZFECMediaPlayer.EZPTZParam currentPtzParam;
    private EZFECMediaPlayer.EZPTZParam refPtzParam;

    /**
     * When true, positions applied by a drag are written into the cached default centres.
     */
    boolean saveMovePosition = true;

    private void setFecMovePosition(int index, float x, float y) {
        // A zero-sized surface would make the normalized point meaningless, so the move is
        // dropped.
        if (fecSurfaceHolders[index].getSurfaceFrame().width() == 0 || fecSurfaceHolders[index].getSurfaceFrame().height() == 0) {
            return;
        }
        if (refPtzParam == null) {
            return;
        }
        if (fecSubPorts[index] != -1) {
            EZFECMediaPlayer.EZPTZParam ptzParam = getPtzPosition(index, x, y);
            //避免重复修改一个地方
            if (currentPtzParam != null &&
                    (Math.abs(currentPtzParam.x - ptzParam.x) < 0.1f && Math.abs(currentPtzParam.y - ptzParam.y) < 0.1f)) {
                LogUtil.e(TAG, "setFecMovePosition position return. index = " + index);
                return;
            }
            this.currentPtzParam = ptzParam;
            EZFECMediaPlayer ezfecMediaPlayer = (EZFECMediaPlayer) mediaPlayer;
            // The touched port is made the current PTZ port before its window position is
            // computed.
            if (!ezfecMediaPlayer.setCurrentPTZPortFEC(fecSubPorts[index])) {
                LogUtil.d(TAG, "setFecMovePosition setCurrentPTZPortFEC return fail");
            }
            if (fecParam == null) {
                getFecParam(index);
            }
            if (fecParam != null) {
                LogUtil.d(TAG, index + " setFecMovePosition x:" + this.currentPtzParam.x + ", y:" + this.currentPtzParam.y);
                EZFECMediaPlayer.EZPTZParam ptzParamOut = new EZFECMediaPlayer.EZPTZParam();
                // The new position is derived from the port's parameters, the touch-down reference
                // and the current point, and is written into ptzParamOut.
                if (!ezfecMediaPlayer.setPTZToWindow(fecSubPorts[index], fecParam.ptzParam, refPtzParam,
                        currentPtzParam, ptzParamOut)) {
                    LogUtil.d(TAG, "setFecMovePosition setPTZToWindow return fail");
                }
                if (ezfecMediaPlayer.setParamFEC(fecSubPorts[index], 8,
                        0, 0, ptzParamOut.x, ptzParamOut.y, 0, 0, 0, 0)) {
                    // The cached array is written only after the player accepts the position.
                    if (saveMovePosition) {
                        float[][] positions = getFecMovePositions(fecCorrectType, fecPlaceType);
                        positions[index][0] = ptzParamOut.x;
                        positions[index][1] = ptzParamOut.y;
                    }
                } else {
                    LogUtil.d(TAG, "setFecMovePosition setParamFEC return fail");
                }
            }
        }
    }

    /**
     * 计算当前移动值
     */
    private float getFecOffset(int index, float x, float h) {

        // The last offset is returned unchanged for a zero-width surface, no horizontal movement,
        // or missing parameters.
        if (fecSurfaceHolders[index].getSurfaceFrame().width() == 0 || x == xDistance || fecParam == null) {
            //没有改变 或者 画面大小为0的时候 || 获取不到鱼眼矫正的时候
            return currentOffSet;
        }
        float fecParamHorizontalOffset = fecParam != null ? fecParam.wideScanOffset : 0f;//当前鱼眼画面的偏移量
        // The drag is scaled so that a full surface width equals h. Example: width 1080 and a drag
        // of 270 px with h 360 give 90.
        float cv = h / fecSurfaceHolders[index].getSurfaceFrame().width() * (x - xDistance);//移动总累积
        // Continuing the example, a wideScanOffset of 300 gives (90+300) % 360 = 30. Java's %
        // keeps the sign, so a drag of -540 px from 100 gives -80.
        float offset = (cv + fecParamHorizontalOffset) % h;//当前偏移量 等于之前的偏移量 + 本次移动了的水平偏移量。取模是防止超过 0~360度 左右出。
        return offset;
    }

    private EZFECMediaPlayer.EZPTZParam getPtzPosition(int index, float x, float y) {
        int vw = fecSurfaceHolders[index].getSurfaceFrame().width();
        int vh = fecSurfaceHolders[index].getSurfaceFrame().height();
        EZFECMediaPlayer.EZPTZParam ptzParamOut = new EZFECMediaPlayer.EZPTZParam();
        // With a zero width or height, the point is returned with its default fields.
        if (vw != 0 && vh != 0) {
            ptzParamOut.x = x / vw;
            ptzParamOut.y = y / vh;
            // Points outside the surface are clamped to 0 to 1. Example: x 1200 on a width of 1000
            // gives 1.0.
            ptzParamOut.x = Math.min(1f, Math.max(0f, ptzParamOut.x));
            ptzParamOut.y = Math.min(1f, Math.max(0f, ptzParamOut.y));
        }
        return ptzParamOut;
    }

    private void getFecParam(int index) {
        if (mediaPlayer != null && fecSubPorts[index] != -1) {
            EZFECMediaPlayer ezfecMediaPlayer = (EZFECMediaPlayer) mediaPlayer;
            fecParam = ezfecMediaPlayer.getParamFEC(fecSubPorts[index]);
            if (fecCorrectType == 0) {//位于正中心时需要进行一次参数设置
                // The floats are compared exactly. Only a centre of exactly 0.5 on both axes is
                // rewritten to CENTER_POSITION_OFFSET, keeping zoom, wide-scan offset and circle
                // radii, and the parameters are then read back.
                if (fecParam != null && fecParam.ptzParam.x == CENTER_POSITION && fecParam.ptzParam.y == CENTER_POSITION) {
                    LogUtil.e(TAG, "getFecParam setParamFEC RADIUS_4PTZ_OFFSET");
                    if (!ezfecMediaPlayer.setParamFEC(fecSubPorts[index], 8, fecParam.zoom, fecParam.wideScanOffset,
                            CENTER_POSITION_OFFSET, CENTER_POSITION_OFFSET, fecParam.cycleParam.radiusLeft, fecParam.cycleParam.radiusTop,
                            fecParam.cycleParam.radiusRight, fecParam.cycleParam.radiusBottom)) {
                        LogUtil.d(TAG, "getFecParam setParamFEC return fail");
                    }
                    fecParam = ezfecMediaPlayer.getParamFEC(fecSubPorts[index]);
                }
            }
        }
    }
}
