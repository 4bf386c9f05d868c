package com.ixvovo.application.bean;

/**
 * A subtitle or audio track of the playing video: its name and the player's track id.
 */
public class SubtitleOrAudioBean {
    private String showContent;
    private int id;

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    /**
     * The id the player knows the track by, kept for selecting it.
     */
    public void setId(int id) {
        this.id = id;
    }
}
