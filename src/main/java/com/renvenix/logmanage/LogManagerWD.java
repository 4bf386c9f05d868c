package com.renvenix.logmanage;

/**
 * Log switch of this module: a bitmask of the levels LogWD writes. 0 turns logging off, 0xFFFFFF
 * turns every level on.
 */
public class LogManagerWD {
    /**
     * Not final, so it can be changed at run time; at 0 nothing is written.
     */
    public static int LOG_SWITCH = 0;
}
