/*
 * Lists the resources of an intensive-reading book, one row per resource with its title and a
 * media type label. It reuses the music track row layout, hiding its playing indicator and writing
 * the type label into the duration view.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.JdListMode;

import java.util.ArrayList;

/**
 * 精读书籍的资源列表（视频 / 音频 / 图文）
 */
public class JdDetailListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<JdListMode> list;

    public JdDetailListAdapter(Context context, ArrayList<JdListMode> list) {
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
            holder.title = view.findViewById(R.id.musicName);
            holder.type = view.findViewById(R.id.musicDuration);
            view.findViewById(R.id.musicPlaying).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Video 1 with audio 0 shows 视频, and audio 1 shows 音频 whatever the video flag is. Any
        // other combination, such as both 0, shows 图文.
        JdListMode mode = list.get(i);
        holder.title.setText(mode.getTitle());
        // 与点击跳转的判断一致：只有视频才算视频
        if (mode.getIsVideo() == 1 && mode.getIsAudio() == 0) {
            holder.type.setText("视频");
        } else if (mode.getIsAudio() == 1) {
            holder.type.setText("音频");
        } else {
            holder.type.setText("图文");
        }
        return view;
    }

    class ViewHolder {
        TextView title, type;
    }
}
