/*
 * Groups a list of GasInfo entries under a single date string; the list is stored by reference,
 * and the no-argument constructor leaves both fields null until the setters run.
 */
package com.bratetia.xjlisten.bean;

import com.bratetia.xjlisten.mode.GasInfo;

import java.util.ArrayList;

public class GasJsonBean {
    private String date;//日期
    private ArrayList<GasInfo> list;//警报列表


    public GasJsonBean(String date, ArrayList<GasInfo> list) {
        this.date = date;
        this.list = list;
    }


    public GasJsonBean() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<GasInfo> getList() {
        return list;
    }

    public void setList(ArrayList<GasInfo> list) {
        this.list = list;
    }
}
