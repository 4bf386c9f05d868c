package com.ixvovo.application.videoplay.handler;

/**
 * Player state callbacks, called from the libVLC events.
 */
public interface IVlcPlayerCompleted {

    void playerOnCompleted();

    void playerOnStarted();

    void playerOnStopped();

    void playerOnResumed();

    void playerOnPaused();

    void playerOnSeeked();

    /**
     * Kept apart from playerOnFailed, so a hardware decode failure can be told from other
     * failures.
     */
    void playerOnHwDecodeFailed();

    void playerOnFailed();

    void playerOnSeekState(int state);
}
