package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvovo.application.homepage.handler.LoopThread;
import com.ixvovo.application.homepage.handler.LoopThreadSmall;
import com.ixvovo.application.logmanage.LogWD;

import org.videolan.libvlc.Media;

/**
 * Surface preview of the camera. While the surface exists, a LoopThread (or a LoopThreadSmall for
 * the small floating window) draws the device frames on it; the thread is created when the surface
 * is created and stopped when it is destroyed. The setters are read when the surface is created.
 */
public class MicroscopeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** Told when a recording started by the drawing thread has been finished and saved. */
    public interface finishRecoderInterface {
        void finish();
    }

    private boolean isLand;
    private Media media;
    private Handler mHandler;
    private boolean isSmall;
    private LoopThread loopThread;
    private LoopThreadSmall loopThreadSmall;

    public MicroscopeSurfaceView(Context context) {
        super(context);
        // Without this registration the view never learns of its surface, so no drawing thread is
        // ever started or stopped.
        getHolder().addCallback(this);
    }

    public MicroscopeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogWD.writeMsg(this, 2, "surfaceCreated isSmall: " + isSmall);
        // isSmall, isLand, media and mHandler are read only here. Changing them later affects the
        // next surface, not the thread already drawing.
        if (isSmall) {
            loopThreadSmall = new LoopThreadSmall(holder, getContext());
            loopThreadSmall.setLand(isLand);
            loopThreadSmall.setMedia(media);
            loopThreadSmall.setmHandler(mHandler);
            // The flag is set before start(), so it is already true when the thread begins.
            loopThreadSmall.setRunning(true);
            loopThreadSmall.start();
        } else {
            loopThread = new LoopThread(holder, getContext());
            loopThread.setLand(isLand);
            loopThread.setMedia(media);
            loopThread.setmHandler(mHandler);
            loopThread.setRunning(true);
            loopThread.start();
        }
    }

    /**
     * A size change keeps the same thread. It is neither restarted nor told of the new size here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogWD.writeMsg(this, 2, "surfaceDestroyed");
        // Both fields are checked rather than isSmall, which may have changed since the surface
        // was created.
        if (loopThread != null) {
            loopThread.setRunning(false);
            waitForEnd(loopThread);
            // Cleared so that a later surfaceCreated starts a new thread, since a finished Thread
            // cannot be started again.
            loopThread = null;
        }
        if (loopThreadSmall != null) {
            loopThreadSmall.setRunning(false);
            waitForEnd(loopThreadSmall);
            loopThreadSmall = null;
        }
    }

    /** The surface goes away when this callback returns, so the last draw is let finish first. */
    private void waitForEnd(Thread thread) {
        try {
            // Waits at most one second. A thread still running after that is left to end on its
            // own, and the callback returns anyway. An interrupt ends the wait early and is only
            // logged.
            thread.join(1000);
        } catch (InterruptedException e) {
            LogWD.writeMsg(e);
        }
    }

    public void setLand(boolean land) {
        isLand = land;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setmHandler(Handler handler) {
        mHandler = handler;
    }

    public void setSmall(boolean small) {
        isSmall = small;
    }
}
