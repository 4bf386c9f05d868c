package com.ixvovo.application.encoder;

import android.graphics.Bitmap;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;

/**
 * Records the pushed frames as an H.264 MP4 without sound. One encoder thread takes the newest
 * frame each time it is free; frames that come while it is busy are dropped, never queued. Each
 * frame written lasts from when it came until the next one written came (the last one until the
 * stop), so the file lasts as long as the recording.
 */
public class RecodeInstans {

    /**
     * Reached only when the file was written; an empty or failed recording is deleted and not
     * reported.
     */
    public interface OnRecordFinishListener {
        /** Called on the encoder thread once the file is closed. */
        void onRecordFinish(String path);
    }

    /**
     * One recorder per process. Start, frame and stop calls are serialised on this instance.
     */
    private static RecodeInstans instance;
    private EncodeThread mEncodeThread;

    private RecodeInstans() {
    }

    public static synchronized RecodeInstans getInstance() {
        if (instance == null) {
            instance = new RecodeInstans();
        }
        return instance;
    }

    /**
     * Starts recording into the params' path + ".mp4" at width x height (rounded down to even
     * sizes); a recording still running is finished first. The frames are timed by when they come,
     * not by fps.
     */
    public synchronized void startRecording(RecordParams params, int width, int height, int fps,
                                            OnRecordFinishListener listener) {
        // Does not wait: the old thread drains and closes its own file while the new one starts.
        if (mEncodeThread != null) {
            mEncodeThread.finishRecording();
        }
        File file = new File(params.getRecordPath() + Constant.SAVE_VIDEO_SUFFIX);
        // Clearing the lowest bit gives even sizes, which H.264's 4:2:0 colour needs: 641 x 481
        // becomes 640 x 480.
        mEncodeThread = new EncodeThread(file, width & ~1, height & ~1, listener);
        mEncodeThread.start();
    }

    /**
     * The bitmap is not copied; the encoder thread reads it later. It replaces a frame not yet
     * taken. A recycled one is skipped.
     */
    public synchronized void setFram(Bitmap frame) {
        if (mEncodeThread != null && frame != null) {
            mEncodeThread.offer(frame);
        }
    }

    public synchronized void stopRecording() {
        if (mEncodeThread != null) {
            mEncodeThread.finishRecording();
            // Later frames are ignored until the next start.
            mEncodeThread = null;
        }
    }

    private static class EncodeThread extends Thread {
        private final File file;
        private final int width;
        private final int height;
        private final OnRecordFinishListener listener;
        /**
         * Zero of the file's clock; every timestamp is measured from here.
         */
        private final long startedAt = System.nanoTime();
        private Bitmap latest;
        private long latestAt, takenAt, stoppedAt;
        private boolean finished;

        EncodeThread(File file, int width, int height, OnRecordFinishListener listener) {
            super("RecodeInstans-encoder");
            this.file = file;
            this.width = width;
            this.height = height;
            this.listener = listener;
        }

        synchronized void offer(Bitmap frame) {
            latest = frame;
            // Arrival time, not encode time, places the frame in the file.
            latestAt = System.nanoTime();
            notifyAll();
        }

        synchronized void finishRecording() {
            finished = true;
            // The last frame written lasts until this moment.
            stoppedAt = System.nanoTime();
            notifyAll();
        }

        /** The newest frame not yet encoded (its time in takenAt), or null once finished and nothing is left. */
        private synchronized Bitmap take() throws InterruptedException {
            // A loop, because wait can return without a notify.
            while (latest == null && !finished) {
                wait();
            }
            Bitmap frame = latest;
            latest = null;
            // After the stop, takenAt becomes the stop time, which closes the last pending frame.
            takenAt = frame != null ? latestAt : stoppedAt;
            return frame;
        }

        @Override
        public void run() {
            SeekableByteChannel channel = null;
            int frames = 0;
            boolean written = false;
            try {
                channel = NIOUtils.writableChannel(file);
                // H.264 video track, no audio codec (null).
                SinkImpl sink = SinkImpl.createWithStream(channel, Format.MOV, Codec.H264, null);
                sink.init();
                // Converts the RGB picture into the colour space the encoder takes.
                Transform transform = ColorUtil.getTransform(ColorSpace.RGB, sink.getInputColor());
                Picture picture = Picture.create(width, height, ColorSpace.RGB);
                // the frame taken last, written once the next one (or the stop) tells how long it stood
                Picture pending = Picture.create(width, height, sink.getInputColor());
                // The first frame is stretched back to the start, so the file begins at time 0.
                long pendingFrom = startedAt;
                // One ARGB int per pixel, reused for every frame.
                int[] pixels = new int[width * height];
                Bitmap frame;
                while ((frame = take()) != null) {
                    // The previous frame then stands longer instead.
                    if (frame.isRecycled()) {
                        continue;
                    }
                    fillPicture(frame, picture, pixels);
                    if (frames > 0) {
                        // Frame n-1 is written only now, once frame n's arrival says how long it
                        // stood.
                        write(sink, pending, pendingFrom, takenAt, frames - 1);
                        pendingFrom = takenAt;
                    }
                    // Pending is overwritten only after it has been written.
                    transform.transform(picture, pending);
                    frames++;
                }
                // With no frames taken nothing is written, and the file is deleted below.
                if (frames > 0) {
                    write(sink, pending, pendingFrom, takenAt, frames - 1);
                    sink.finish();
                    // An exception before this point leaves written false, which deletes the file.
                    written = true;
                }
            } catch (IOException | RuntimeException | InterruptedException e) {
                LogWD.writeMsg(e);
            } finally {
                // Closed on every path, before the file is reported or deleted.
                NIOUtils.closeQuietly(channel);
            }
            LogWD.writeMsg(this, 16, "recorded " + frames + " frames to " + file + ": " + written);
            if (written) {
                if (listener != null) {
                    listener.onRecordFinish(file.getAbsolutePath());
                }
            } else {
                file.delete();
            }
        }

        /** Encodes the picture as standing from one System.nanoTime() to another, in milliseconds from the start. */
        private void write(SinkImpl sink, Picture picture, long from, long to, int frameNo) throws IOException {
            // Timescale 1000, so times are milliseconds. A frame arriving 1.5 s in and standing
            // until 1.562 s gets pts 1500 and duration 62. The duration is at least 1, so frames
            // in the same millisecond still advance.
            long pts = (from - startedAt) / 1000000;
            Packet packet = Packet.createPacket(null, pts, 1000, Math.max(1, (to - startedAt) / 1000000 - pts), frameNo,
                    Packet.FrameType.KEY, null);
            sink.outputVideoFrame(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(picture, 0)));
        }

        /** Scales the frame to the recording size and copies it as RGB (JCodec keeps value - 128). */
        private void fillPicture(Bitmap frame, Picture picture, int[] pixels) {
            Bitmap scaled = frame;
            if (frame.getWidth() != width || frame.getHeight() != height) {
                // A scaled copy only when the size differs. The copy is recycled after reading,
                // never the caller's frame.
                scaled = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            if (scaled != frame) {
                scaled.recycle();
            }
            // Three interleaved bytes per pixel, R then G then B; alpha is dropped.
            byte[] rgb = picture.getPlaneData(0);
            for (int i = 0, j = 0; i < pixels.length; i++) {
                int c = pixels[i];
                // 255 is stored as 127 and 0 as -128.
                rgb[j++] = (byte) (((c >> 16) & 0xff) - 128);
                rgb[j++] = (byte) (((c >> 8) & 0xff) - 128);
                rgb[j++] = (byte) ((c & 0xff) - 128);
            }
        }
    }
}
