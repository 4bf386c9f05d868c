package com.ixvovo.application.videoplay.handler;

import com.ixvovo.application.WDApplication;
import com.ixvovo.application.i4seasonUtil.Constant;

/**
 * Reads the persisted video decode mode.
 */
public class SaveVideoDecodeValue {

    /** The mode stored under Constant.DECODE_MODE; self-adaptation when none or an unknown one is stored. */
    public static DecodeMode getDecodeMode() {
        // Constant.DECODE_SELFADAPTATION is the default when nothing is stored.
        int value = WDApplication.getInstance().getSpUtils().getInt(Constant.DECODE_MODE, Constant.DECODE_SELFADAPTATION);
        // Matched by value in declaration order; an unmatched value falls through to
        // SELFADAPTATION instead of throwing.
        for (DecodeMode mode : DecodeMode.values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DecodeMode.SELFADAPTATION;
    }
}
