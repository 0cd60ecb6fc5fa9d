/*
 * Base RecyclerView adapter that keeps the item list; subclasses create and bind the view holders.
 */
package com.bratetia.xjlisten.down;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有数据列表的 RecyclerView 适配器基类
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    /**
     * Starts empty, so the count is zero before setData is called.
     */
    private List<T> data = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        // Stored by reference, and the whole view refreshes; pass a non-null list, because
        // getItemCount reads its size.
        this.data = data;
        notifyDataSetChanged();
    }

    public T getData(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
