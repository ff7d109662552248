// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.ezdclog;

import android.util.Log;

import com.google.gson.Gson;
import com.videogo.ezdclog.params.EZLogStreamClientParams;

/** Takes stream logs for upload; the stand-in writes them to the Android log. */
public class EZDcLogManager {
    private static final EZDcLogManager instance = new EZDcLogManager();

    public static EZDcLogManager getInstance() {
        return instance;
    }

    public void submit(EZLogStreamClientParams params) {
        Log.d("EZDcLogManager", "submit " + new Gson().toJson(params));
    }
}
