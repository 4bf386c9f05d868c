/*
 * Constants shared by audio capture and AAC encoding: 44.1 kHz mono 16-bit PCM in, AAC-LC out; the
 * bit rate 705600 equals 44100 × 16 × 1.
 */
package com.ixvovo.application.homepage.recoder;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;

public interface AudioCodec {
    int KEY_SAMPLE_RATE = 44100;// 采样率
    int BUFFFER_SIZE = 2048;
    /**
     * 声道 单声道
     */
    int CHANNEL_MODE = AudioFormat.CHANNEL_IN_MONO;
    int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;


    int KEY_AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    int KEY_CHANNEL_COUNT = 1;
    int KEY_BIT_RATE = 705600;
    String MIME_TYPE = "audio/mp4a-latm";
}
