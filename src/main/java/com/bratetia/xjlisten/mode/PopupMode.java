/*
 * Holds one popup, carousel or ad entry as plain fields with getters and setters. Because it
 * extends LitePal's DataSupport, each non-static field also maps to a column, so a record can be
 * saved to and read back from the local database. Renaming or retyping a field therefore changes
 * the stored table as well as the mapped data.
 */
package com.bratetia.xjlisten.mode;

import org.litepal.crud.DataSupport;

/**
 * 弹窗/轮播/广告;type 与 linkId 决定点击后去哪(PopUtils);播放页广告存一条在 LitePal 表里
 */
public class PopupMode extends DataSupport {
    private String img;
    private String name;
    private String descr;
    private String title;
    /**
     * Defaults to 0 when never set, as do the other int fields. Nothing here rejects unknown
     * values, so whatever acts on type must handle them itself.
     */
    private int type;
    private int linkId;
    private int point;          //积分
    private String redirectUrl;
    private String params;
    private String label;
    /**
     * Kept as an int rather than a boolean, so callers compare it against numbers. The class
     * itself gives no meaning to particular values.
     */
    private int isVideo;
    private int imgType;
    private int imgId;
    /**
     * Has a getter but no setter, so nothing in this class ever changes it. It stays false unless
     * the field is written directly.
     */
    private boolean displayPopupExpand;     //是否弹出

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public boolean isDisplayPopupExpand() {
        return displayPopupExpand;
    }
}
