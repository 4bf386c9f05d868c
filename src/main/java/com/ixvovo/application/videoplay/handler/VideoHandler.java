package com.ixvovo.application.videoplay.handler;

import com.ixvovo.application.bean.SubtitleOrAudioBean;

/**
 * Player control used by the video screen; VlcPlayHandler implements it over libVLC.
 */
public interface VideoHandler {

    String getResolution();

    int getVideoResolution();

    String getCurrentNetworkSpeed();

    void compareResolution();

    boolean isManulCache();

    void setManulCache(boolean flag);

    void startSubMethod();

    int getSubtitleCount();

    int getCurSubtitleIndex();

    SubtitleOrAudioBean getSubtitleInfo(int index);

    void setSubtitleIndex(int index);

    int getAudioCount();

    int getCurAudioIndex();

    SubtitleOrAudioBean getAudioInfo(int index);

    void setAudioIndex(int audioIndex);

    int addSubtitle(String url);

    void start();

    void pause();

    void play();

    void videoViewMode(int mode);

    void stop();

    void next();

    void previous();

    void ramdom(int randomIndex);

    long getDuration();

    long getCurrentPosition();

    /**
     * The video screen passes seek bar progress here, and the bar's max is getDuration(), so both
     * use the same unit.
     */
    void seekTo(long pos);

    boolean isPlaying();

    int getBufferPercentage();

    /**
     * The video screen treats true as playing and calls pause().
     */
    boolean canPause();

    boolean moveSeekBackward();

    boolean moveSeekForward();

    void openVideo(String url);

    /**
     * The video screen calls this in onDestroy and does not use the handler afterwards.
     */
    void destory();

    void setIsShowToast(boolean isShow);

    DecodeMode getDecodeMode();

    void saveRecording();

    void recordBookmark();

    void breakpointPlay(boolean isShow);

    void deletePlayRecording();

    String getSubTitleName();

    void setDecodeMode(DecodeMode decodeMode);

    void setRotationDegree(int degree);

    int getRecordingTime();

    void getWiFiHotSpot();

    void isShowSubtitle();

    void setSubTitleFilePath(String subtitleFilePath);
}
