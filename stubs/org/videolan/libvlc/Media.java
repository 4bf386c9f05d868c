// Stand-in for libVLC's Media (org.videolan.libvlc): names a local file (a path, or a file:// Uri) and reads its
// video track's duration and size with JCodec's MP4 demuxer. Other sources (http, non-MP4 files) have no length and
// do not play.
package org.videolan.libvlc;

import android.net.Uri;
import android.util.Log;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;

public class Media {
    private static final String TAG = "Media";

    /** Duration of the video track in milliseconds; 0 when it can't be read. */
    final long mLength;
    final int mWidth;
    final int mHeight;

    public Media(LibVLC libVLC, String path) {
        this(path == null ? null : new File(path));
    }

    public Media(LibVLC libVLC, Uri uri) {
        this("file".equals(uri.getScheme()) && uri.getPath() != null ? new File(uri.getPath()) : null);
    }

    private Media(File file) {
        long length = 0;
        int width = 0;
        int height = 0;
        if (file != null && file.isFile()) {
            FileChannelWrapper channel = null;
            try {
                channel = NIOUtils.readableChannel(file);
                DemuxerTrack track = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack();
                if (track != null) {
                    DemuxerTrackMeta meta = track.getMeta();
                    length = Math.round(meta.getTotalDuration() * 1000);
                    VideoCodecMeta video = meta.getVideoCodecMeta();
                    if (video != null && video.getSize() != null) {
                        width = video.getSize().getWidth();
                        height = video.getSize().getHeight();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "can't read " + file + ": " + e);
            } finally {
                NIOUtils.closeQuietly(channel);
            }
        }
        mLength = length;
        mWidth = width;
        mHeight = height;
    }

    /** The player keeps its own reference and the stand-in holds no native resources, so nothing is freed. */
    public void release() {
    }

    public static class VideoTrack {
        public static final class Orientation {
            /**
             * LeftBottom and RightTop have other values here than in libVLC.
             */
            public static final int TopLeft = 0;
            public static final int LeftBottom = 1;
            public static final int RightTop = 2;
        }

        public final int width;
        public final int height;
        /**
         * These are fixed at 1:1 and TopLeft here, while libVLC reports the track's own aspect and
         * orientation.
         */
        public final int sarNum = 1;
        public final int sarDen = 1;
        public final int orientation = Orientation.TopLeft;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
