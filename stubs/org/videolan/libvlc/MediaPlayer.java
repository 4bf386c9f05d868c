// Stand-in for libVLC's MediaPlayer (org.videolan.libvlc): a plain player without a renderer. The time runs on
// SystemClock.uptimeMillis while playing, the length is the media's video-track duration, and Playing, Paused and
// EndReached events are delivered on the main looper. There are no subtitle or audio tracks.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

public class MediaPlayer {
    private static final String TAG = "MediaPlayer";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVout = new VideoOutput();
    private EventListener mListener;
    private Media mMedia;
    private boolean mPlaying;
    private boolean mEnded;
    /** Playback time in ms when playing last started or was set. */
    private long mPosition;
    private long mStartedAt;
    private String mAspectRatio;
    private float mScale;

    private final Runnable mEndTask = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (!mPlaying) {
                    return;
                }
                mPlaying = false;
                mEnded = true;
                mPosition = mMedia.mLength;
            }
            post(Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public synchronized void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public synchronized void setMedia(Media media) {
        stop();
        mMedia = media;
    }

    /** Starts or resumes; after the end it starts again from 0. A media without a length does not play. */
    public synchronized void play() {
        if (mPlaying || mMedia == null) {
            return;
        }
        if (mMedia.mLength <= 0) {
            Log.w(TAG, "play(): the media has no readable video track");
            return;
        }
        if (mEnded) {
            mEnded = false;
            mPosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        post(Event.Playing);
    }

    public synchronized void pause() {
        if (!mPlaying) {
            return;
        }
        mPosition = getTime();
        mPlaying = false;
        mMainHandler.removeCallbacks(mEndTask);
        post(Event.Paused);
    }

    /**
     * No event is posted here, unlike libVLC, which reports Stopped.
     */
    public synchronized void stop() {
        mPlaying = false;
        mEnded = false;
        mPosition = 0;
        mMainHandler.removeCallbacks(mEndTask);
    }

    /** Stops and drops the listener; no event is delivered afterwards. */
    public synchronized void release() {
        stop();
        mListener = null;
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    public synchronized long getLength() {
        return mMedia == null ? 0 : mMedia.mLength;
    }

    public synchronized long getTime() {
        if (!mPlaying) {
            return mPosition;
        }
        return Math.min(mPosition + SystemClock.uptimeMillis() - mStartedAt, mMedia.mLength);
    }

    public synchronized boolean isSeekable() {
        return getLength() > 0;
    }

    public synchronized void setTime(long time) {
        if (mMedia == null) {
            return;
        }
        mPosition = Math.max(0, Math.min(time, mMedia.mLength));
        mEnded = false;
        if (mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    public int getSpuTracksCount() {
        return 0;
    }

    public int getSpuTrack() {
        return -1;
    }

    public TrackDescription[] getSpuTracks() {
        return new TrackDescription[0];
    }

    public boolean setSpuTrack(int index) {
        return false;
    }

    public int getAudioTracksCount() {
        return 0;
    }

    public int getAudioTrack() {
        return -1;
    }

    public TrackDescription[] getAudioTracks() {
        return new TrackDescription[0];
    }

    public boolean setAudioTrack(int index) {
        return false;
    }

    /** Subtitle and audio slaves are not supported. */
    public boolean addSlave(int type, Uri uri, boolean select) {
        return false;
    }

    public boolean addSlave(int type, String path, boolean select) {
        return false;
    }

    /**
     * This and setScale only store the value, while libVLC applies it to the rendered picture.
     */
    public synchronized void setAspectRatio(String aspect) {
        mAspectRatio = aspect;
    }

    public synchronized void setScale(float scale) {
        mScale = scale;
    }

    public synchronized Media.VideoTrack getCurrentVideoTrack() {
        if (mMedia == null || mMedia.mWidth <= 0 || mMedia.mHeight <= 0) {
            return null;
        }
        return new Media.VideoTrack(mMedia.mWidth, mMedia.mHeight);
    }

    private void scheduleEnd() {
        mMainHandler.removeCallbacks(mEndTask);
        mMainHandler.postDelayed(mEndTask, Math.max(0, mMedia.mLength - mPosition));
    }

    private void post(final int type) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener;
                synchronized (MediaPlayer.this) {
                    listener = mListener;
                }
                if (listener != null) {
                    listener.onEvent(new Event(type));
                }
            }
        });
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        /**
         * These codes differ from libVLC's own event codes, and only these three are sent, while
         * libVLC also reports Stopped, TimeChanged and others.
         */
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int EndReached = 3;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public static class TrackDescription {
        public int id;
        public String name;
    }

    /** Attaches to the given view and draws nothing into it. */
    private static class VideoOutput implements IVLCVout {
        private SurfaceView mView;
        private OnNewVideoLayoutListener mLayoutListener;
        private int mWindowWidth;
        private int mWindowHeight;

        @Override
        public synchronized void setVideoView(SurfaceView videoSurfaceView) {
            mView = videoSurfaceView;
        }

        @Override
        public synchronized void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            mLayoutListener = onNewVideoLayoutListener;
        }

        @Override
        public synchronized void detachViews() {
            mView = null;
            mLayoutListener = null;
        }

        @Override
        public synchronized void setWindowSize(int width, int height) {
            mWindowWidth = width;
            mWindowHeight = height;
        }
    }
}
