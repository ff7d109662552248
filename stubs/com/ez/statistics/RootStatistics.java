// Stand-in for the EZVIZ open SDK (cloud cameras, player and renderer; not served).
package com.ez.statistics;

/** A player's statistics; mFirstVIA_OK is the route of its first good stream, -1 before one. */
public class RootStatistics {
    public int mFirstVIA_OK = -1;
}
