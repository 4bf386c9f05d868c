/*
 * Drives video playback through LibVLC behind the VideoHandler interface and reports state to the
 * screen by posting Constant message codes to the handler passed in. The constructor builds the
 * LibVLC instance and player, starts a background event thread and registers a surface callback.
 * When the surface is created, the callback attaches the views, opens and plays the media, and
 * starts a one-second ticker that asks the UI to refresh the position. Player events arrive in
 * onEvent and are mapped onto the playerOn callbacks. onNewVideoLayout records the video geometry
 * that updateVideoSurfaces uses to size the surface and frame for the chosen view mode. start()
 * queues a play request on the event thread, which waits on SYNC_Playing while the status is not
 * idle; stop() on a playing player and destory() wake it, and destory() releases the player, so it
 * has to be the last call.
 */
package com.ixvovo.application.videoplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvovo.application.bean.SubtitleOrAudioBean;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.logmanage.LogWD;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as its own libVLC event listener and video-layout listener, so player events and size
 * callbacks both land on this instance.
 */
public class VlcPlayHandler implements VideoHandler,IVlcPlayerCompleted,MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Tag for the android Log call in updateVideoSurfaces; all other logging goes through LogWD.
     */
    public static final String TAG = "VidonPlayHandler";
    private Context mContext;

    /**
     * View modes accepted by videoViewMode and matched in changeMediaPlayerLayout and
     * updateVideoSurfaces; the same number is echoed back to the UI in arg1.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    /**
     * Static, so a mode chosen on one instance carries over to later instances in the same
     * process; it starts at 0, which is SURFACE_BEST_FIT.
     */
    private static int CURRENT_SIZE;

    public long duration;
    public long position;

    private SurfaceView mSurfaceView, mSubtitlesSurface;
    private FrameLayout mVideoSurfaceFrame = null;
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    private SurfaceHolder mSurfaceHolder = null;
    private String mVideoSourcePath = "";

    /**
     * Set true by start() and false only by destory(); pause and stop leave it as is, so
     * isPlaying() can differ from the player's own state.
     */
    private boolean isPlaying = false;

    /**
     * Last percent given to onPlayingBufferCache and returned by getBufferPercentage; destory
     * resets it to 0.
     */
    private int bufferCache = 0;

    /**
     * Receives every Constant message this class sends; only updateCurrentPosition checks it for
     * null, every other sender uses it directly.
     */
    private Handler mVideoPlayerHandler;

    private LibVLC mLibVLC = null;
    private MediaPlayer mVlcPlayer = null;

    /**
     * Background thread and handler that run EVENT_PLAY, so the wait on SYNC_Playing blocks this
     * thread and not the UI thread.
     */
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;

    /**
     * Milliseconds between position ticks sent by mUIHandler.
     */
    private static final int DEFAULT_SEND_UI_INTERVAL_TIME = 1000;
    private final int EVENT_PLAY = 0;

    private enum Resoluton {
        R480P, R720P, RInternetInter, HighVideo
    }
    private static final int UI_EVENT_UPDATE_CURRPOSITION = 1;

    private String currentNetworkSpeed = "0";

    /**
     * 50 seconds: compareResolution passes the two lower resolution classes to showToast only
     * within this window after periodTime was first set.
     */
    private static final int PERIOD_TIME = 50 * 1000;
    private long periodTime = 0;
    private int viewMode = SURFACE_BEST_FIT;
    /**
     * Set true by seekTo and the two skip methods; cleared only by setManulCache(false) or
     * destory.
     */
    private boolean isMaunlCache = false;

    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
    };

    /**
     * Only IDLE and PREPARING are assigned: startSubMethod moves to PREPARING, stop and destory
     * return to IDLE. EVENT_PLAY waits on SYNC_Playing while the status is not IDLE.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Monitor the event thread waits on; stop and destory call notifyAll on it.
     */
    private final Object SYNC_Playing = new Object();

    /**
     * Reset to 0 by start and destory; showToast sets it to -1 for the two higher classes, and for
     * R480P only once it has reached 2.
     */
    private int catonTimes = 0;

    /**
     * Position in milliseconds that breakpointPlay seeks to and getRecordingTime reports; destory
     * resets it to 0.
     */
    private long bookmark = 0;

    /**
     * Stores the views and handler and builds the player at once; playback only begins when
     * mSurfaceView's surface is created. videoSourcePath may be an http URL or a plain path
     * string.
     */
    public VlcPlayHandler(SurfaceView subtitlesSurface,
                          FrameLayout videoSurfaceFrame,
                          SurfaceView surfaceView,
                          Handler videoPlayerHandler,
                          String videoSourcePath,
                          Context context) {
        mContext = context;
        mSurfaceView = surfaceView;
        mSubtitlesSurface = subtitlesSurface;
        mVideoSurfaceFrame = videoSurfaceFrame;
        mVideoPlayerHandler = videoPlayerHandler;
        mVideoSourcePath = videoSourcePath;
        initVideoCore();
    }

    @Override
    public void playerOnCompleted() {
        // Reached from onEvent on EndReached; the UI decides what follows via
        // VIDEO_PLAY_COMPLETION.
        LogWD.writeMsg(this, Log.INFO, "playerOnCompleted() 视频播放自动结束");
        mVideoPlayerHandler.sendEmptyMessage(Constant.VIDEO_PLAY_COMPLETION);
    }

    @Override
    public void playerOnStarted() {
        LogWD.writeMsg(this, Log.INFO, "playerOnStarted()");
        // replayVideo returns false as written, so playback goes on; if it returned true the UI
        // would get VIDEO_REPLAYVIDEO and the just-started player would be paused.
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, Constant.VIDEO_PLAY);

        // 视频播放记步重播
        if (replayVideo()) {
            VideoUtils.handlerMsgToUI(mVideoPlayerHandler, Constant.VIDEO_REPLAYVIDEO);
            pause();
            return;
        }
    }

    @Override
    public void playerOnStopped() {
        LogWD.writeMsg(this, Log.INFO, "playerOnStopped()");
    }

    @Override
    public void playerOnResumed() {
        LogWD.writeMsg(this, Log.INFO, "playerOnResumed()");
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, Constant.VIDEO_PLAY);
    }

    @Override
    public void playerOnPaused() {
        LogWD.writeMsg(this, Log.INFO, "playerOnPaused()");
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, Constant.VIDEO_PAUSE);
    }

    @Override
    public void playerOnSeeked() {
        LogWD.writeMsg(this, Log.INFO, "playerOnSeeked()");
    }

    @Override
    public void playerOnHwDecodeFailed() {
        LogWD.writeMsg(this, Log.INFO, "playerOnHwDecodeFailed()");
    }

    @Override
    public void playerOnFailed() {
        LogWD.writeMsg(this, Log.INFO, "playerOnFailed()");
    }

    @Override
    public void playerOnSeekState(int state) {
        LogWD.writeMsg(this, Log.INFO, "playerOnSeekState()");
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Only Playing, Paused and EndReached are mapped; every other libVLC event, Stopped and
        // errors included, is ignored here, so playerOnStopped and playerOnFailed are not reached
        // through this path.
        switch (event.type){
            case MediaPlayer.Event.Playing:
                playerOnStarted();
                break;
            case MediaPlayer.Event.Paused:
                playerOnPaused();
                break;
            case MediaPlayer.Event.EndReached:
                playerOnCompleted();
                break;
        }
    }

    /**
     * Order matters: the player and LibVLC must exist before the surface callback is registered,
     * because surfaceCreated uses both.
     */
    private void initVideoCore() {
        LogWD.writeMsg(this, Log.INFO, "initVideoCore()");
        final ArrayList<String> options = new ArrayList<String>();
        // Passes libVLC's verbose logging flag.
        options.add("-vvv");
        mLibVLC = new LibVLC(mContext, options);
        mVlcPlayer = new MediaPlayer(mLibVLC);
        mVlcPlayer.setEventListener(this);

        // Background-priority thread whose looper backs mEventHandler until destory quits it.
        mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
        initSurfaceView();
    }

    private void initSurfaceView() {
        LogWD.writeMsg(this, Log.INFO, "initSurfaceView()");
        // surfaceCreated runs each time the surface is created, so the media is opened and played
        // again on every recreation.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                LogWD.writeMsg(this, Log.INFO, "mSurfaceView surfaceCreated()");
                mSurfaceHolder = holder;
                // A null path or player skips both playback and the position ticker.
                if (mVideoSourcePath != null && mVlcPlayer != null) {
                    try {
                        final IVLCVout vlcVout = mVlcPlayer.getVLCVout();
                        // Views are attached before play so video output has a surface; passing
                        // this registers onNewVideoLayout for size callbacks.
                        vlcVout.setVideoView(mSurfaceView);
                        vlcVout.attachViews(VlcPlayHandler.this);

                        Media media = null;
                        // Strings starting with http go through Uri.parse; anything else is handed
                        // to Media as a path string.
                        if (mVideoSourcePath.startsWith("http")) {
                            media = new Media(mLibVLC, Uri.parse(mVideoSourcePath));
                        } else {
                            media = new Media(mLibVLC, mVideoSourcePath);
                        }
                        mVlcPlayer.setMedia(media);
                        // Released right after setMedia, as the player holds the media it was
                        // given.
                        media.release();
                        // VIDEO_PLAY reaches the UI before play() starts; the Playing event sends
                        // it again through playerOnStarted.
                        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, Constant.VIDEO_PLAY);
                        mVlcPlayer.play();
                        // First sizing pass; the video geometry is usually still 0 here, so
                        // updateVideoSurfaces makes the views fill the parent and lets LibVLC
                        // place the picture.
                        updateVideoSurfaces();
                        addSubtitle2Video();

                        // Built only once, so later surface creations reuse the same listener
                        // instance.
                        if (mOnLayoutChangeListener == null) {
                            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                                private final Runnable mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        updateVideoSurfaces();
                                    }
                                };

                                @Override
                                public void onLayoutChange(View v, int left, int top, int right,
                                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    // Reacts only when the frame's bounds change; removing before
                                    // posting folds a burst of layout passes into one
                                    // updateVideoSurfaces run on mUIHandler's looper.
                                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                                        mUIHandler.removeCallbacks(mRunnable);
                                        mUIHandler.post(mRunnable);
                                    }
                                }
                            };
                        }
                        mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
                        LogWD.writeMsg(this, Log.INFO, "mPlayer.ntStart; mVideoSourcePath = " + mVideoSourcePath);

                    } catch (IllegalArgumentException e) {
                        LogWD.writeMsg(this, Log.INFO, "mPlayer.catch IllegalArgumentException !!!!!!!!!!!!!!!!!!!!!!!");
                        LogWD.writeMsg(e);
                    } catch (IllegalStateException e) {
                        LogWD.writeMsg(this, Log.INFO, "mPlayer.catch IllegalStateException !!!!!!!!!!!!!!!!!!!!!!!");
                        LogWD.writeMsg(e);
                    } catch (SecurityException e) {
                        LogWD.writeMsg(this, Log.INFO, "mPlayer.catch SecurityException !!!!!!!!!!!!!!!!!!!!!!!");
                        LogWD.writeMsg(e);
                    } catch (Exception e) {
                        LogWD.writeMsg(e);
                    }
                    // Starts the one-second position ticker, in place of one a previous surface
                    // started. It runs even if opening the media threw an exception, and destory
                    // removes it.
                    mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
                    mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION,
                            DEFAULT_SEND_UI_INTERVAL_TIME);
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogWD.writeMsg(this, Log.INFO, "mSurfaceView surfaceChanged()");
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                LogWD.writeMsg(this, Log.INFO, "mSurfaceView surfaceDestroyed()");
            }
        });

    }

    @Override
    public String getResolution() {
        LogWD.writeMsg(this, Log.INFO, "getResolution()");
        // Reports the surface view's on-screen size as "WxH", not the stream's size; it reads
        // "0x0" before layout.
        int surfaceViewWidth = mSurfaceView.getWidth();
        int surfaceViewHeight = mSurfaceView.getHeight();
        String resolution = String.valueOf(surfaceViewWidth) + "x" + String.valueOf(surfaceViewHeight);
        LogWD.writeMsg(this, Log.INFO, "getResolution() resolution = " + resolution);
        return resolution;
    }

    @Override
    public int getVideoResolution() {
        LogWD.writeMsg(this, Log.INFO, "getVideoResolution()");
        // Pixel area of the surface view, e.g. a 1920x1080 view gives 2073600; 0 when the view is
        // null or not yet laid out.
        int nVideoResolution = 0;
        if (mSurfaceView != null) {
            nVideoResolution = mSurfaceView.getWidth() * mSurfaceView.getHeight();
        }
        LogWD.writeMsg(this, Log.INFO, "-getVideoResolution() resolution = " + nVideoResolution);
        return nVideoResolution;
    }

    private void updateCurrentPosition() {
        if (mVideoPlayerHandler == null) {
            return;
        }
        // Sends only the message code; the UI reads the position itself through
        // getCurrentPosition.
        mVideoPlayerHandler.sendEmptyMessage(Constant.HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME);
    }

    @Override
    public String getCurrentNetworkSpeed() {
        return currentNetworkSpeed;
    }

    @Override
    public void compareResolution() {
        // Classes by surface area: above 1280*720 = 921600 is HighVideo, at or below 720*480 =
        // 345600 is R480P, anything between is RInternetInter. E.g. a 1280x720 view gives exactly
        // 921600, so it is RInternetInter and reaches showToast only in the first 50 seconds after
        // periodTime.
        LogWD.writeMsg(this, Log.INFO, "compareResolution()");
        Resoluton resoluton;
        long resoulutionVideo = getVideoResolution();
        // The first call fixes periodTime; it stays fixed until destory sets it back to 0.
        if (periodTime == 0) {
            periodTime = System.currentTimeMillis();
        }
        if (resoulutionVideo > (1280 * 720)) {
            resoluton = Resoluton.HighVideo;
            showToast(resoluton);
        } else if (resoulutionVideo <= (720 * 480)) {
            resoluton = Resoluton.R480P;
            if ((System.currentTimeMillis() - periodTime) <= PERIOD_TIME)
                showToast(resoluton);
        } else {
            resoluton = Resoluton.RInternetInter;
            if ((System.currentTimeMillis() - periodTime) <= PERIOD_TIME)
                showToast(resoluton);
        }
    }

    private void showToast(Resoluton resoluton) {
        // Shows nothing itself; the only effect besides logging is the update to catonTimes.
        LogWD.writeMsg(this, Log.INFO, "showToast() resoluton =  " + resoluton.toString());

        if (resoluton == Resoluton.HighVideo) {
            if (catonTimes != -1) {
                catonTimes = -1;
            }
        } else if (resoluton == Resoluton.RInternetInter) {
            if (catonTimes != -1) {
                catonTimes = -1;
            }
        } else {
            if (catonTimes >= 2) {
                catonTimes = -1;
            }
        }
    }

    @Override
    public boolean isManulCache() {
        return isMaunlCache;
    }

    @Override
    public void setManulCache(boolean flag) {
        isMaunlCache = flag;
    }

    public void onPlayingBufferCache(int percent) {
        // Forwards the percent in arg1 of VIDEO_SHOW_LOADING_PROGRESS; OnPlayBackSeekEnd calls
        // this with 100.
        LogWD.writeMsg(this, Log.INFO, "onPlayingBufferCache() percent = " + percent);
        bufferCache = percent;
        Message videoMessage = mVideoPlayerHandler.obtainMessage(Constant.VIDEO_SHOW_LOADING_PROGRESS);
        videoMessage.arg1 = percent;
        mVideoPlayerHandler.sendMessage(videoMessage);
    }

    @Override
    public void startSubMethod() {
        // Runs on the event thread from EVENT_PLAY. It opens nothing; the media is opened and
        // played in surfaceCreated or openVideo, and this only moves the status to PREPARING when
        // the player is already playing.
        LogWD.writeMsg(this, Log.INFO, "startSubMethod() mVideoSourcePath = " + mVideoSourcePath);
        try {
            String filePath = mVideoSourcePath;
            if (mVideoSourcePath.startsWith("file://")) {
                filePath = mVideoSourcePath.substring("file://".length());
            }
            // A player that is not playing leaves the status IDLE, so later EVENT_PLAY requests do
            // not block.
            if (mVlcPlayer == null || !mVlcPlayer.isPlaying()) {
                LogWD.writeMsg(this, Log.INFO, "mPlayer.OpenFile failed.");
                return;
            }

            LogWD.writeMsg(this, Log.INFO, "mPlayer.OpenFile success.");
            // From here on the next EVENT_PLAY waits until stop or destory resets the status and
            // notifies.
            mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;

        } catch (Exception ex) {
            LogWD.writeMsg(ex);
        }
    }

    /**
     * 获取字幕数
     */
    @Override
    public int getSubtitleCount() {
        // Reads straight from the player; callers must not call this after destory has released
        // it.
        return mVlcPlayer.getSpuTracksCount();
    }

    /**
     * 获取当前播放的字幕ID
     */
    @Override
    public int getCurSubtitleIndex() {
        return mVlcPlayer.getSpuTrack();
    }

    @Override
    public SubtitleOrAudioBean getSubtitleInfo(int index) {
        SubtitleOrAudioBean subtitleBean = new SubtitleOrAudioBean();
        // index is a position in the array from getSpuTracks, and an index outside it throws; the
        // bean's id is libVLC's own track id.
        MediaPlayer.TrackDescription[]subtitTracks =  mVlcPlayer.getSpuTracks();
        subtitleBean.setShowContent(subtitTracks[index].name);
        subtitleBean.setId(subtitTracks[index].id);
        return subtitleBean;
    }

    @Override
    public void setSubtitleIndex(int index) {
        // The value goes straight to setSpuTrack, which selects by libVLC track id, so callers
        // pass the id from getSubtitleInfo.
        mVlcPlayer.setSpuTrack(index);
    }

    @Override
    public int getAudioCount() {
        return mVlcPlayer.getAudioTracksCount();
    }


    @Override
    public int getCurAudioIndex() {
        return mVlcPlayer.getAudioTrack();
    }

    @Override
    public SubtitleOrAudioBean getAudioInfo(int index) {
        SubtitleOrAudioBean audioBean = new SubtitleOrAudioBean();
        // Same lookup as getSubtitleInfo, over the audio track array.
        MediaPlayer.TrackDescription[]audioTracks =  mVlcPlayer.getAudioTracks();
        audioBean.setShowContent(audioTracks[index].name);
        audioBean.setId(audioTracks[index].id);
        return audioBean;
    }

    @Override
    public void setAudioIndex(int audioIndex) {
        // Passed straight to setAudioTrack, which selects by libVLC track id.
        mVlcPlayer.setAudioTrack(audioIndex);
    }

    /**
     * 加载字幕文件
     */
    @Override
    public int addSubtitle(String url) {
        // Adds the file as a libVLC slave of type 0 with select set, http URLs through Uri.parse
        // and others as a path; returns 0 on success and -1 otherwise.
        boolean isAddSuccess = false;
        if (url.startsWith("http")) {
            isAddSuccess =  mVlcPlayer.addSlave(0,Uri.parse(url), true);
        } else {
            isAddSuccess = mVlcPlayer.addSlave(0,url, true);
        }
        if (isAddSuccess){
            return 0;
        }
        return  -1;
    }

    @Override
    public void start() {
        LogWD.writeMsg(this, Log.INFO, "start()");
        // Drops a queued EVENT_PLAY so at most one is pending; the request itself runs later on
        // the event thread.
        if (mEventHandler.hasMessages(EVENT_PLAY)) {
            mEventHandler.removeMessages(EVENT_PLAY);
        }
        mEventHandler.sendEmptyMessage(EVENT_PLAY);
        isPlaying = true;
        catonTimes = 0;
    }

    @Override
    public void pause() {
        LogWD.writeMsg(this, Log.INFO, "pause()");
        if (mVlcPlayer != null) {
            mVlcPlayer.pause();
        }
    }

    @Override
    public void play() {
        LogWD.writeMsg(this, Log.INFO, "play()");
        if (mVlcPlayer != null) {
            mVlcPlayer.play();
        }
    }

    @Override
    public void videoViewMode(int mode) {
        LogWD.writeMsg(this, Log.INFO, "videoViewMode() mode = " + mode);
        if (mVlcPlayer != null) {
            viewMode = mode;
            CURRENT_SIZE = mode;
            LogWD.writeMsg(this, Log.INFO, "videoViewMode() viewMode = " + viewMode);
            updateVideoSurfaces();
            Message msg = new Message();
            msg.what = Constant.VIDEO_UPDATA_CHANGESCREENSIZE_BTN;
            msg.arg1 = viewMode;
            mVideoPlayerHandler.sendMessage(msg);
        }
    }

    @Override
    public void stop() {
        LogWD.writeMsg(this, Log.INFO, "stop()");
        // Stops the player only while it is playing, and lets a waiting play request go on. A
        // paused player stays attached. destory releases the player.
        if (mVlcPlayer != null && mVlcPlayer.isPlaying()) {
            if (mVlcPlayer != null) {
                try {
                    mVlcPlayer.stop();
                    mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
                    synchronized (SYNC_Playing) {
                        SYNC_Playing.notifyAll();
                    }
                } catch (IllegalStateException ex) {
                    LogWD.writeMsg(ex);
                }
            }
            // Runs even if stop threw, so the next surfaceCreated attaches views afresh.
            mVlcPlayer.getVLCVout().detachViews();
        }
    }

    @Override
    public void next() {
        LogWD.writeMsg(this, Log.INFO, "next()");
        // The UI gets VIDEO_NEXT after 500 ms. The player is stopped directly, not through stop(),
        // so mPlayerStatus and any waiter on SYNC_Playing are left as they are.
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, Constant.VIDEO_NEXT, 500L);
        saveRecording();
        mVlcPlayer.stop();
    }

    @Override
    public void previous() {
        LogWD.writeMsg(this, Log.INFO, "previous()");
        // Same steps as next(), with the delayed message sent without VideoUtils.
        mVideoPlayerHandler.sendEmptyMessageDelayed(Constant.VIDEO_PREVIOUS, 500);
        saveRecording();
        mVlcPlayer.stop();
    }

    @Override
    public void ramdom(int randomIndex) {
        LogWD.writeMsg(this, Log.INFO, "ramdom() ramdomIndex = " + randomIndex);
        sendPlayeRamdomVideo(randomIndex);
    }

    private void sendPlayeRamdomVideo(int randomIndex) {
        // Removing a pending VIDEO_RAMDOM means rapid calls deliver only the last index, in arg2,
        // 1500 ms after the final call.
        LogWD.writeMsg(this, Log.INFO, "sendPlayeRamdomVideo() ramdomIndex = " + randomIndex);
        mVideoPlayerHandler.removeMessages(Constant.VIDEO_RAMDOM);
        Message videoMessage = mVideoPlayerHandler.obtainMessage(Constant.VIDEO_RAMDOM);
        videoMessage.arg2 = randomIndex;
        mVideoPlayerHandler.sendMessageDelayed(videoMessage, 1500);
    }

    @Override
    public long getDuration() {
        long time = 0;
        try{
            // Length in milliseconds from libVLC, or 0 with no player or when the call throws.
            time = mVlcPlayer != null ? mVlcPlayer.getLength() : 0;
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return time;
    }

    @Override
    public long getCurrentPosition() {
        long currentDuration = 0;
        try{
            // Playback time in milliseconds, or 0 with no player or when the call throws.
            currentDuration = mVlcPlayer != null ? mVlcPlayer.getTime() : 0;
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return currentDuration;
    }

    @Override
    public void seekTo(long pos) {
        LogWD.writeMsg(this, Log.INFO, "seekTo() pos = " + pos);
        if (mVlcPlayer != null) {
            // The manual cache flag is set even when the media is not seekable, in which case the
            // position stays unchanged.
            setManulCache(true);
            if (mVlcPlayer.isSeekable()){
                mVlcPlayer.setTime(pos);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public int getBufferPercentage() {
        return bufferCache;
    }

    @Override
    public boolean canPause() {
        LogWD.writeMsg(this, Log.INFO, "canPause()");
        boolean flag = false;
        if (mVlcPlayer != null) {
            flag = mVlcPlayer.isPlaying();
        }
        LogWD.writeMsg(this, Log.INFO, "canPause() flag = " + flag);
        return flag;
    }

    @Override
    public boolean moveSeekBackward() {
        LogWD.writeMsg(this, Log.INFO, "moveSeekBackward()");
        setManulCache(true);
        // Steps back 10 seconds and clamps at 0; e.g. at 7000 ms it seeks to 0. The position is
        // narrowed to int, and the method returns false.
        int currentPosition = (int) getCurrentPosition();
        currentPosition -= 10000;
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        seekTo(currentPosition);
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler,Constant.VIDEO_BACKWARD);
        return false;
    }

    @Override
    public boolean moveSeekForward() {
        LogWD.writeMsg(this, Log.INFO, "moveSeekForward()");
        setManulCache(true);
        // Steps forward 10 seconds and clamps at the length; e.g. at 95000 ms in a 100000 ms video
        // it seeks to 100000 instead of 105000.
        int currentPosition = (int) getCurrentPosition();
        currentPosition += 10000;
        if (currentPosition > getDuration()) {
            currentPosition = (int) getDuration();
        }
        seekTo(currentPosition);
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler,Constant.VIDEO_FORWARD);
        return false;
    }

    @Override
    public void openVideo(String url) {
        LogWD.writeMsg(this, Log.INFO, "openVideo() url = " + url);
        this.mVideoSourcePath = url;
        try {
            Media media  = null;
            if (mVideoSourcePath.startsWith("http")) {
                media = new Media(mLibVLC, Uri.parse(mVideoSourcePath));
            } else {
                media = new Media(mLibVLC, mVideoSourcePath);
            }
            mVlcPlayer.setMedia(media);
            media.release();
            mVlcPlayer.play();
            addSubtitle2Video();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        start();
    }

    @Override
    public void destory() {
        LogWD.writeMsg(this, Log.INFO, "destory()");
        // stop runs first so views are detached while the player still exists.
        stop();
        closeBookmark();
        // quit drops pending EVENT_PLAY messages; a handler already waiting is released by the
        // notifyAll below.
        mHandlerThread.quit();
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        isPlaying = false;
        bufferCache = 0;
        bookmark = 0;
        catonTimes = 0;
        periodTime = 0;
        isMaunlCache = false;
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        // A play request waiting on the status goes on, so the event thread can end.
        synchronized (SYNC_Playing) {
            SYNC_Playing.notifyAll();
        }

        // The player is released before the LibVLC instance it was built on; any later call that
        // touches mVlcPlayer works on a released player.
        mVlcPlayer.release();
        mLibVLC.release();
        if (mOnLayoutChangeListener != null) {
            mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mOnLayoutChangeListener = null;
        }
    }

    @Override
    public void setIsShowToast(boolean isShow){
    }
    /**
     * Runs on mHandlerThread; its only message is EVENT_PLAY.
     */
    private class EventHandler extends Handler {
        EventHandler(Looper looper) { super(looper); }

        @Override
        public void handleMessage(Message msg) {
            LogWD.writeMsg(this, Log.INFO, "EventHandler handleMessage() msgWhat = " + msg.what);
            if (msg.what == EVENT_PLAY) {
                LogWD.writeMsg(this, Log.INFO, "---handleMessage --- EVENT_PLAY");
                // Blocks the background thread until stop or destory notify SYNC_Playing.
                if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                    synchronized (SYNC_Playing) {
                        try{
                            LogWD.writeMsg(this, Log.INFO, "---handleMessage --- wait-----");
                            SYNC_Playing.wait();
                        } catch (InterruptedException ex){
                            LogWD.writeMsg(ex);
                        }
                    }
                }

                LogWD.writeMsg(this, Log.INFO, "---handleMessage --- startSubMethod");

                if (mSurfaceView != null) {
                    // replayVideo returns false as written, so startSubMethod runs whenever the
                    // surface view exists.
                    if (!replayVideo()) {
                        startSubMethod();
                    } else {
                        VideoUtils.handlerMsgToUI(mVideoPlayerHandler,
                                Constant.VIDEO_REPLAYVIDEO);
                    }
                }
            }
        }
    }

    @Override
    public DecodeMode getDecodeMode() {
        LogWD.writeMsg(this, Log.INFO, "getDecodeMode()");
        // Reads the mode from SaveVideoDecodeValue; the value is only logged and returned.
        DecodeMode decodeMode = SaveVideoDecodeValue.getDecodeMode();
        LogWD.writeMsg(this, Log.INFO, "getDecodeMode() decodeMode = " + decodeMode);
        return decodeMode;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread
     * constructing this object, which must have one; the layout runnable and the position ticker
     * run there.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UI_EVENT_UPDATE_CURRPOSITION) {
                updateCurrentPosition();
                // Reschedules itself every 1000 ms until destory or a new surface removes the
                // message.
                mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION,
                        DEFAULT_SEND_UI_INTERVAL_TIME);
            }
        }
    };

    public void OnPlayBackSeekEnd() {
        LogWD.writeMsg(this, Log.INFO, "OnPlayBackSeekEnd()");
        // Reports loading as complete to the UI by reusing onPlayingBufferCache.
        onPlayingBufferCache(100);
    }

    @Override
    public void saveRecording() {
    }

    private void closeBookmark() {
    }

    @Override
    public void recordBookmark() {
    }

    @Override
    public void breakpointPlay(boolean isShow) {
        LogWD.writeMsg(this, Log.INFO, "OnPlayBackSeekEnd()");
        // Seeks to bookmark, 0 after destory, and pauses there.
        seekTo((int) bookmark);
        pause();
    }

    @Override
    public void deletePlayRecording() {
        LogWD.writeMsg(this, Log.INFO, "deletePlayRecording()");
    }

    private boolean replayVideo() {
        LogWD.writeMsg(this, Log.INFO, "replayVideo()");
        // Stays false, so the method returns false and callers take the normal playback path.
        boolean hasPlayRecord = false;
        LogWD.writeMsg(this, Log.INFO, "replayVideo() 是否有播放记录: "+
                hasPlayRecord+" 记录的时间为: "+bookmark);
        return hasPlayRecord;
    }

    @Override
    public String getSubTitleName() {
        return "";
    }

    @Override
    public void setDecodeMode(DecodeMode decodeMode) {
    }

    @Override
    public void setRotationDegree(int degree) {
    }

    @Override
    public int getRecordingTime() {
        LogWD.writeMsg(this, Log.INFO, "getRecordingTime()");

        // Returns bookmark narrowed to int, or 0 when it is not positive.
        if (bookmark > 0) {
            return  (int)bookmark;
        }else {
           return 0;
        }
    }

    /**
     * Used only while the video size is unknown: the views stay full size and LibVLC scales inside
     * them. Scale 0 makes LibVLC fit the picture automatically.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        /* Change the video placement using MediaPlayer API */
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                mVlcPlayer.setAspectRatio(null);
                mVlcPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                Media.VideoTrack vtrack = mVlcPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // A quarter-turn orientation swaps width and height before ratios are compared.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Applies the sample aspect ratio, e.g. 720 wide at SAR 16:15 becomes
                    // 720*16/15 = 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    // E.g. video 768x576 (ar 1.333) on a 1920x1080 display (dar 1.778): dar >= ar,
                    // so scale = 1920/768 = 2.5 and the 1440-high picture is cropped top and
                    // bottom.
                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;
                    float scale;
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    mVlcPlayer.setScale(scale);
                    mVlcPlayer.setAspectRatio(null);
                } else {
                    mVlcPlayer.setScale(0);
                    // Forces the display's ratio, e.g. "1920:1080", stretching the picture to
                    // fill; swapped video gets the ratio reversed.
                    mVlcPlayer.setAspectRatio(!videoSwapped ? ""+displayW+":"+displayH
                            : ""+displayH+":"+displayW);
                }
                break;
            }
            case SURFACE_16_9:
                mVlcPlayer.setAspectRatio("16:9");
                mVlcPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mVlcPlayer.setAspectRatio("4:3");
                mVlcPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mVlcPlayer.setAspectRatio(null);
                // Scale 1 shows the video at its pixel size.
                mVlcPlayer.setScale(1);
                break;
        }
    }

    private void updateVideoSurfaces() {
        // Sizes come from the activity's decor view, so mContext must be an Activity or the cast
        // throws.
        int sw = ((Activity)mContext).getWindow().getDecorView().getWidth();
        int sh =((Activity)mContext).getWindow().getDecorView().getHeight();

        // sanity check
        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // LibVLC is told the window size before either placement path.
        mVlcPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        // Zero geometry means onNewVideoLayout has not reported yet, so placement is left to
        // changeMediaPlayerLayout.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width  = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            mSurfaceView.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width  = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            changeMediaPlayerLayout(sw, sh);
            return;
        }

        // Views still at MATCH_PARENT were set up by the branch above, so the aspect and scale it
        // gave LibVLC are cleared before Android layout takes over.
        if (lp.width == lp.height && lp.width == FrameLayout.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            mVlcPlayer.setAspectRatio(null);
            mVlcPlayer.setScale(0);
        }

        double dw = sw, dh = sh;
        final boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps when the decor size disagrees with the orientation, e.g. 1920x1080 reported while
        // in portrait becomes 1080x1920.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // E.g. visible 720x576 with SAR 16:15 gives vw = 768 and ar = 768/576 = 1.333; an equal
        // SAR gives 720/576 = 1.25.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double)mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                // E.g. 1920x1080 (dar 1.778) with ar 1.333: dar >= ar, so dw = 1080*1.333 = 1440,
                // a 1440x1080 frame with side bars.
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                // Same numbers: dh = 1920/1.333 = 1440, so the 1920x1440 frame overflows the
                // screen height and is cropped.
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FILL:
                break;
        }

        // set display size
        lp.width  = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mSurfaceView.setLayoutParams(lp);
        if (mSubtitlesSurface != null)
            mSubtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mVideoSurfaceFrame.getLayoutParams();
        // floor keeps the frame no larger than the computed size, while ceil above keeps the
        // surface no smaller.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp);

        mSurfaceView.invalidate();
        if (mSubtitlesSurface != null)
            mSubtitlesSurface.invalidate();
    }
    /**
     * Latest geometry from onNewVideoLayout; all 0 until the first callback, which keeps
     * updateVideoSurfaces on its LibVLC-placement branch.
     */
    private int mVideoHeight = 0,mVideoWidth = 0, mVideoSarNum = 0, mVideoSarDen = 0, mVideoVisibleHeight = 0, mVideoVisibleWidth = 0;


    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        // Every geometry change resizes the views at once for the current mode.
        updateVideoSurfaces();
    }

    @Override
    public void getWiFiHotSpot() {
    }
    private void addSubtitle2Video(){
        // Sends VIDEO_SHOW_DEVICE_ADD_SUBTITLE from a short-lived thread; the message is handled
        // on mVideoPlayerHandler's own looper.
        new Thread(){
            public void run() {
                mVideoPlayerHandler.sendEmptyMessage(Constant.VIDEO_SHOW_DEVICE_ADD_SUBTITLE);
            }
        }.start();
    }
    @Override
    public void isShowSubtitle() {
    }

    @Override
    public void setSubTitleFilePath(String subtitleFilePath) {
    }
}
