package com.ixvovo.application.homepage.recoder;

/**
 * Holds the callback of I4seasonRecoderInstanse.
 */
public class RecoderVideoRunable {

    /**
     * Called on the encoder thread; views must be touched from the main thread.
     */
    public interface RecoderDelegate {
        /** The recording file is finished (status true when it was written). */
        void onRecoderAddFrameFinish(boolean status);
    }
}
