// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.openapi;

public class ConfigLoader {
    public static class PlayConfig {
    }
}
