/*
 * Holds one entry's id, title, instruction text, photo, shop name and several int fields. Each is
 * reached through a plain getter and setter with no validation or derived values. There is no
 * constructor beyond the implicit one, so every field starts at 0 or null until a setter fills it.
 */
package com.bratetia.xjlisten.mode;

public class SearchDataBean {

    private int uid;
    private String title;
    private String instr;
    private String photo;
    private int tag;
    private String shopName;

    /**
     * issingular, isMultiset, isVideo and isAudio are independent ints. Setting one never changes
     * another, so any combination can be stored.
     */
    private int issingular;
    private int isMultiset;
    private int isVideo;
    private int isAudio;

    /**
     * type and tag are two separate ints, and nothing in this class links one to the other.
     */
    private int type;

    public int getIsAudio() {
        return isAudio;
    }

    public void setIsAudio(int isAudio) {
        this.isAudio = isAudio;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public int getIsMultiset() {
        return isMultiset;
    }

    public void setIsMultiset(int isMultiset) {
        this.isMultiset = isMultiset;
    }


    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getIssingular() {
        return issingular;
    }

    public void setIssingular(int issingular) {
        this.issingular = issingular;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInstr() {
        return instr;
    }

    public void setInstr(String instr) {
        this.instr = instr;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
