/*
 * Read-only task entry holding a name, icon, description, image and a finished flag.
 */
package com.bratetia.xjlisten.mode;

/**
 * 我的任务(/user/myTask taskTemplate)
 */
public class TaskBean {
    private String name;
    private String ico;
    private String des;
    private String image;
    private boolean isfinish;       //是否完成

    public String getName() {
        return name;
    }

    public String getIco() {
        return ico;
    }

    public String getDes() {
        return des;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns false when the field was never set.
     */
    public boolean isfinish() {
        return isfinish;
    }
}
