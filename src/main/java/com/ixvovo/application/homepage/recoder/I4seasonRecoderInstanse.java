package com.ixvovo.application.homepage.recoder;

import android.graphics.Bitmap;

import com.ixvovo.application.encoder.RecodeInstans;
import com.ixvovo.application.encoder.RecordParams;
import com.ixvovo.application.i4seasonUtil.Constant;

/**
 * Recorder of the LoopThread family; hands on to RecodeInstans.
 */
public class I4seasonRecoderInstanse {
    /** The LoopThreadRotation timer pushes a frame every 62 ms, about 16 per second. */
    private static final int FRAME_RATE = 16;
    private static I4seasonRecoderInstanse instance;

    private I4seasonRecoderInstanse() {
    }

    public static synchronized I4seasonRecoderInstanse getInstance() {
        if (instance == null) {
            instance = new I4seasonRecoderInstanse();
        }
        return instance;
    }

    /**
     * Starts recording into savePath (which already ends in ".mp4"). Callers pass false for both
     * flags; pictures only are recorded.
     */
    public void startRecoder(int width, int height, boolean flagA, boolean flagB, String savePath,
                             final RecoderVideoRunable.RecoderDelegate delegate) {
        // Stripped because RecodeInstans appends the suffix again. A path without it is used as
        // given and still gets ".mp4".
        String path = savePath;
        if (path.endsWith(Constant.SAVE_VIDEO_SUFFIX)) {
            path = path.substring(0, path.length() - Constant.SAVE_VIDEO_SUFFIX.length());
        }
        RecordParams params = new RecordParams();
        params.setRecordPath(path);
        // No limit and no sound, which is what RecodeInstans does anyway.
        params.setRecordDuration(0);
        params.setVoiceClose(true);
        // Runs on the encoder thread and only for a written file, so status is always true. An
        // empty recording reports nothing.
        RecodeInstans.getInstance().startRecording(params, width, height, FRAME_RATE, finishedPath -> {
            if (delegate != null) {
                delegate.onRecoderAddFrameFinish(true);
            }
        });
    }

    public void addRecoderFrame(Bitmap frame) {
        // Replaces any frame the encoder has not taken yet; the bitmap is read later on the
        // encoder thread.
        RecodeInstans.getInstance().setFram(frame);
    }

    public void stopRecoder() {
        RecodeInstans.getInstance().stopRecording();
    }
}
