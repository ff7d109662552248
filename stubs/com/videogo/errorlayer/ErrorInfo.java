// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }
}
