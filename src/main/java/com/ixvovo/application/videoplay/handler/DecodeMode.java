package com.ixvovo.application.videoplay.handler;

import com.ixvovo.application.i4seasonUtil.Constant;

/**
 * Video decode modes, with the values stored under Constant.DECODE_MODE.
 */
public enum DecodeMode {
    SELFADAPTATION(Constant.DECODE_SELFADAPTATION),
    SOFTWARE(Constant.DECODE_SOFTWARE),
    HARDWARE(Constant.DECODE_HARDWARE);

    /**
     * The value stored under Constant.DECODE_MODE; getDecodeMode maps it back, so the values must
     * stay distinct.
     */
    final int value;

    DecodeMode(int value) {
        this.value = value;
    }
}
