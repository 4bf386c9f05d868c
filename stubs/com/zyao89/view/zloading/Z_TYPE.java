// Stand-in for the ZLoading library's loading-animation kinds (com.zyao89.view.zloading): the values the code names.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    SINGLE_CIRCLE,
    ELASTIC_BALL
}
