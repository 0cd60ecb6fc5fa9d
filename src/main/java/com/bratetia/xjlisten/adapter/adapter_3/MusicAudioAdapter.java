/*
 * Lists the tracks of a music album, each row showing the track title and its duration text. Rows
 * are reused through a holder kept as the view's tag, and the row's playing indicator is hidden.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.MusicDetailListMode;

import java.util.List;

/**
 * 音乐专辑的曲目列表
 */
public class MusicAudioAdapter extends BaseAdapter {
    private Context context;
    /**
     * Any List implementation is accepted; it is held by reference and read on every call.
     */
    private List<MusicDetailListMode> list;

    public MusicAudioAdapter(Context context, List<MusicDetailListMode> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_musiclist, null);
            holder.name = view.findViewById(R.id.musicName);
            holder.duration = view.findViewById(R.id.musicDuration);
            // Hidden only at inflation; this adapter never shows the indicator, so recycled rows
            // stay hidden.
            view.findViewById(R.id.musicPlaying).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(list.get(i).getProductTitle());
        holder.duration.setText(list.get(i).getDuration());
        return view;
    }

    class ViewHolder {
        TextView name, duration;
    }
}
