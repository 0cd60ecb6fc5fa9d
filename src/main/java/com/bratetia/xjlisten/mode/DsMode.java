/*
 * Holds one selectable option with a name, a stop time, a time text, a close time and a selection
 * mark. It is built through one of five constructors, each of which fills a different subset of
 * fields.
 */
package com.bratetia.xjlisten.mode;

public class DsMode {
    private String name;
    /**
     * stopTime is a long and closeTime an int; nothing here converts between them or checks their
     * units.
     */
    private long stopTime;
    private String timeStr;
    private int closeTime;
    private boolean isSelect;

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public DsMode(String name, long stopTime, String timeStr) {
        this.name = name;
        this.stopTime = stopTime;
        this.timeStr = timeStr;
    }

    public DsMode(String name, long stopTime, String timeStr, int closeTime) {
        this.name = name;
        this.stopTime = stopTime;
        this.timeStr = timeStr;
        this.closeTime = closeTime;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    /**
     * Fields a constructor leaves out keep their defaults: new DsMode("a", 600) has timeStr null,
     * closeTime 0 and isSelect false. No constructor sets timeStr and isSelect together.
     */
    public DsMode(String name, long stopTime) {
        this.name = name;
        this.stopTime = stopTime;
    }

    public DsMode(String name, long stopTime, boolean isSelect) {
        this.name = name;
        this.stopTime = stopTime;
        this.isSelect = isSelect;
    }


    public DsMode() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
