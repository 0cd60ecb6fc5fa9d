/*
 * Extends BaseListViewHolder with two public TextView fields that the caller assigns and reads
 * directly; nothing else is added.
 */
package com.bratetia.xjlisten.bean;

import android.widget.TextView;

import com.bratetia.xjlisten.view.menuview.viewholder.BaseListViewHolder;

public class LeftListViewHolder extends BaseListViewHolder {
    public TextView tvMacId,tvMacName;

    public LeftListViewHolder(){
        super();
    }
}
