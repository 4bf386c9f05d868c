package com.ixvovo.application.bean;

/**
 * A row of the root settings list.
 */
public class WSBean {
    private int titleId;
    private String WSTitle;
    /**
     * Whether the row carries an on/off switch.
     */
    private boolean hasOnOff;
    private boolean on;
    private boolean canNotSelect;
    /** 0 language, 1 about, 3 frame rate, 4 image format, 5 PDF, 7 timestamp, 8 privacy. */
    private int clickType;

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public String getWSTitle() {
        return WSTitle;
    }

    public void setWSTitle(String WSTitle) {
        this.WSTitle = WSTitle;
    }

    public boolean isHasOnOff() {
        return hasOnOff;
    }

    public void setHasOnOff(boolean hasOnOff) {
        this.hasOnOff = hasOnOff;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isCanNotSelect() {
        return canNotSelect;
    }

    public void setCanNotSelect(boolean canNotSelect) {
        this.canNotSelect = canNotSelect;
    }

    /**
     * Tells the row's click handler what to open; see the codes listed at clickType.
     */
    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }
}
