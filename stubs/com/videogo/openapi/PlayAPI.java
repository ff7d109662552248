// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.openapi;

import android.app.Application;

public class PlayAPI {
    /** The application that EZOpenSDK.initLib was given. */
    public static Application mApplication;
}
