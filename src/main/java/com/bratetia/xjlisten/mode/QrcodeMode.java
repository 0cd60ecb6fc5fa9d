/*
 * Holds one group of promotional QR images under a code. The name can be set but not read back
 * here.
 */
package com.bratetia.xjlisten.mode;

import java.util.ArrayList;

/**
 * 推广二维码组,code 为 "wx" 或 "qq",slist 为图片地址
 */
public class QrcodeMode {
    private String code;
    private String name;
    /**
     * The getter and setter pass the same list object, so edits made through either side show up
     * in the other.
     */
    private ArrayList<String> slist;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getSlist() {
        return slist;
    }

    public void setSlist(ArrayList<String> slist) {
        this.slist = slist;
    }
}
