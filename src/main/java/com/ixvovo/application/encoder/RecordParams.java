package com.ixvovo.application.encoder;

/**
 * What to record: the file path without its suffix, the length limit and whether the voice is
 * off. RecodeInstans records pictures only and until it is stopped, which is what callers ask
 * for (duration 0 = no limit, voice closed).
 */
public class RecordParams {
    private String recordPath;
    private int recordDuration;
    private boolean voiceClose;

    /**
     * Without its suffix; RecodeInstans appends ".mp4".
     */
    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setVoiceClose(boolean voiceClose) {
        this.voiceClose = voiceClose;
    }
}
