package com.ixvovo.application.bean;

/**
 * A row of a single-choice settings list.
 */
public class WSChooseBean {
    private String WSChTitle;
    private String WSChInfo;
    private boolean chSelect;

    public String getWSChTitle() {
        return WSChTitle;
    }

    public void setWSChTitle(String WSChTitle) {
        this.WSChTitle = WSChTitle;
    }

    public String getWSChInfo() {
        return WSChInfo;
    }

    public void setWSChInfo(String WSChInfo) {
        this.WSChInfo = WSChInfo;
    }

    public boolean isChSelect() {
        return chSelect;
    }

    /**
     * Sets this row only. In a single-choice list the caller clears the others.
     */
    public void setChSelect(boolean chSelect) {
        this.chSelect = chSelect;
    }
}
