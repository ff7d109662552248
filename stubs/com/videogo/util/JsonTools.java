// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonTools {
    /** Parses json into a c, or gives null when it cannot. */
    public static <T> T fromJson(String json, Class<T> c) {
        try {
            return new Gson().fromJson(json, c);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
