// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.videogo.ezdclog.params;

/** The stream log: player id, player type, error code, start cost in ms, start time and route. */
public class EZLogStreamClientParams {
    public String opId;
    public int plTp;
    public int errCd;
    public int cost;
    public long timebyLong;
    public int via;
}
