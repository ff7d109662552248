// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.ez.player;

import android.view.SurfaceHolder;

import com.ez.statistics.RootStatistics;
import com.ez.stream.EZStreamClientManager;
import com.google.gson.Gson;
import com.videogo.openapi.ConfigLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The fisheye player. Each correction window is a port with its parameters; setParamFEC keeps the
 * fields that its type flags name: 2 zoom, 4 wide-scan offset, 8 PTZ centre.
 */
public class EZFECMediaPlayer {
    /** Error code of a stream without a device to play. */
    public static final int ERROR_PARAMETER = 400002;
    /** The route of the stand-in's streams: straight to the device. */
    public static final int VIA_DIRECT = 0;

    public static class EZPTZParam {
        public float x;
        public float y;
    }

    public static class EZCycleParam {
        public float radiusLeft;
        public float radiusTop;
        public float radiusRight;
        public float radiusBottom;
    }

    public static class EZFISHEYE_PARAM {
        public float zoom;
        public float wideScanOffset;
        public EZPTZParam ptzParam = new EZPTZParam();
        public EZCycleParam cycleParam = new EZCycleParam();
    }

    public static class EZFECTransformElement {
        public float fValue;
    }

    private static class Port {
        final int correctType;
        final EZFISHEYE_PARAM param = new EZFISHEYE_PARAM();
        float rotate;

        Port(int correctType) {
            this.correctType = correctType;
            param.ptzParam.x = 0.5f;
            param.ptzParam.y = 0.5f;
        }
    }

    private final String uuid = UUID.randomUUID().toString();
    private final RootStatistics statistics = new RootStatistics();
    private final Map<Integer, Port> ports = new HashMap<>();
    private int nextPort = 1;

    public EZFECMediaPlayer(EZStreamClientManager streamClientManager, ConfigLoader.PlayConfig playConfig) {
    }

    public String getUUID() {
        return uuid;
    }

    /** Starts the stream of a device: 0, or the error code. */
    public int start(String deviceSerial) {
        if (deviceSerial == null || deviceSerial.isEmpty()) {
            return ERROR_PARAMETER;
        }
        statistics.mFirstVIA_OK = VIA_DIRECT;
        return 0;
    }

    public void stop() {
    }

    public void refreshPlay() {
    }

    public String getRootStatistics() {
        return new Gson().toJson(statistics);
    }

    public int createFEC(int placeType, int correctType) {
        ports.put(nextPort, new Port(correctType));
        return nextPort++;
    }

    public boolean destroyFEC(int port) {
        return ports.remove(port) != null;
    }

    public boolean setDisplay(int port, SurfaceHolder surfaceHolder) {
        return ports.containsKey(port);
    }

    public boolean setParamFEC(int port, int type, float zoom, float wideScanOffset, float ptzX, float ptzY,
                               float radiusLeft, float radiusTop, float radiusRight, float radiusBottom) {
        Port p = ports.get(port);
        if (p == null) {
            return false;
        }
        if ((type & 2) != 0) {
            p.param.zoom = zoom;
        }
        if ((type & 4) != 0) {
            p.param.wideScanOffset = wideScanOffset;
        }
        if ((type & 8) != 0) {
            p.param.ptzParam.x = ptzX;
            p.param.ptzParam.y = ptzY;
        }
        return true;
    }

    /** A copy of a port's parameters, or null for no such port. */
    public EZFISHEYE_PARAM getParamFEC(int port) {
        Port p = ports.get(port);
        return p == null ? null : new Gson().fromJson(new Gson().toJson(p.param), EZFISHEYE_PARAM.class);
    }

    public boolean setPTZoutLineShowMode(int mode) {
        return true;
    }

    /** The PTZ port whose centre lies nearest to the point, or -1. */
    public int getCurrentPTZPortFEC(int mainPort, float x, float y) {
        int found = -1;
        double best = Double.MAX_VALUE;
        for (Map.Entry<Integer, Port> e : ports.entrySet()) {
            EZPTZParam c = e.getValue().param.ptzParam;
            double d = Math.hypot(c.x - x, c.y - y);
            if (e.getValue().correctType == 0 && d < best) {
                best = d;
                found = e.getKey();
            }
        }
        return found;
    }

    public boolean setCurrentPTZPortFEC(int port) {
        return ports.containsKey(port);
    }

    /** Moves the centre orig by the touch's move from ref to current, kept inside the picture. */
    public boolean setPTZToWindow(int port, EZPTZParam orig, EZPTZParam ref, EZPTZParam current, EZPTZParam out) {
        if (!ports.containsKey(port)) {
            return false;
        }
        out.x = Math.min(1f, Math.max(0f, orig.x + current.x - ref.x));
        out.y = Math.min(1f, Math.max(0f, orig.y + current.y - ref.y));
        return true;
    }

    public EZFECTransformElement getFish3DRotate(int port) {
        Port p = ports.get(port);
        if (p == null) {
            return null;
        }
        EZFECTransformElement element = new EZFECTransformElement();
        element.fValue = p.rotate;
        return element;
    }

    /** Turns the port's 3D rotate value by the step in element. */
    public boolean setFish3DRotate(int port, EZFECTransformElement element) {
        Port p = ports.get(port);
        if (p == null) {
            return false;
        }
        p.rotate += element.fValue;
        return true;
    }
}
