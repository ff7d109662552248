// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.ez.stream;

import android.content.Context;

public class EZStreamClientManager {
    private EZStreamClientManager() {
    }

    public static EZStreamClientManager create(Context context) {
        return new EZStreamClientManager();
    }
}
