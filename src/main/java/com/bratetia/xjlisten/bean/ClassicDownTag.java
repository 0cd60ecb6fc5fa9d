/*
 * Pairs a tag id with a download flag, where 1 marks a finished download; both fields are
 * package-visible and also reachable through accessors.
 */
package com.bratetia.xjlisten.bean;

public class ClassicDownTag {
    int tagID;
    int isDown;//1是下载完成

    public ClassicDownTag(int tagID, int isDown) {
        this.tagID = tagID;
        this.isDown = isDown;
    }

    public int getTagID() {
        return tagID;
    }

    public void setTagID(int tagID) {
        this.tagID = tagID;
    }

    public int getIsDown() {
        return isDown;
    }

    public void setIsDown(int isDown) {
        this.isDown = isDown;
    }
}
