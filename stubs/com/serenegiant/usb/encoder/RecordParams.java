// Stand-in for the UVC camera library's recording settings (com.serenegiant.usb.encoder). The stand-in records
// video only and stops only when told, so the duration and audio settings are kept but change nothing.
package com.serenegiant.usb.encoder;

public class RecordParams {
    private String recordPath;
    private int recordDuration;
    private boolean voiceClose;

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
