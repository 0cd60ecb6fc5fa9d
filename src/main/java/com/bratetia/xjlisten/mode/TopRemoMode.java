/*
 * Holds one home icon entry: image, label text, a code that selects the entry kind, a link value
 * and extra params. All are strings with plain getters and setters.
 */
package com.bratetia.xjlisten.mode;

/**
 * 首页图标入口,code 为 hot、recommend、music、listen、video;linkVal 为店铺 id
 */
public class TopRemoMode {
    private String ico;
    private String name;
    private String code;
    /**
     * Stored as a String, so a caller that needs a numeric id must parse it and handle null or
     * non-numeric text itself.
     */
    private String linkVal;
    private String params;
    private String label;

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLinkVal() {
        return linkVal;
    }

    public void setLinkVal(String linkVal) {
        this.linkVal = linkVal;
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
}
