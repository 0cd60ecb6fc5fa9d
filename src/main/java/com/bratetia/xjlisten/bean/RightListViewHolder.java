/*
 * Extends BaseListViewHolder with public fields for two TextViews, a nested ListView and a
 * LinearLayout, which the owning code assigns and reads directly.
 */
package com.bratetia.xjlisten.bean;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetia.xjlisten.view.menuview.viewholder.BaseListViewHolder;

public class RightListViewHolder extends BaseListViewHolder {

    public TextView name,icon;
    public ListView lv;
    public LinearLayout toDetail;

    public RightListViewHolder(){
        super();
    }
}
