/*
 * Binds PlayMode items into a track list whose rows show a title and a duration, and highlights
 * the item whose isPlay flag is 1. Rows are reused through a Holder kept in the view tag, so both
 * the playing and non-playing branches set the icon and both text colors.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.PlayMode;

import java.util.List;

public class AudioListAdapter extends BaseAdapter{
    private Context context;
    private List<PlayMode> list;

    public AudioListAdapter(Context context, List<PlayMode> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        Holder holder =null;
        // A row is inflated only when no recycled one is passed in; otherwise the cached holder is
        // read back from the tag.
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_musiclist,null);
            holder = new Holder();
            holder.playing = (ImageView) view.findViewById(R.id.musicPlaying);
            holder.musicName = (TextView) view.findViewById(R.id.musicName);
            holder.musicDuration = (TextView) view.findViewById(R.id.musicDuration);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        // The product title is used when the item has no resource title; an empty resource title
        // is still shown as it is.
        holder.musicName.setText(list.get(position).getResourceTitle()==null?list.get(position).getProductTitle():list.get(position).getResourceTitle());
        holder.musicDuration.setText(list.get(position).getDuration());
        // isPlay 1 shows the playing icon and colors both texts #fe5521. Any other value hides the
        // icon and restores #333333, which undoes a highlight left on a recycled row.
        if (list.get(position).getIsPlay()==1){
            holder.playing.setVisibility(View.VISIBLE);
            holder.musicDuration.setTextColor(Color.parseColor("#fe5521"));
            holder.musicName.setTextColor(Color.parseColor("#fe5521"));
        }else {
            holder.playing.setVisibility(View.GONE);
            holder.musicName.setTextColor(Color.parseColor("#333333"));
            holder.musicDuration.setTextColor(Color.parseColor("#333333"));
        }

        return view;
    }

    class Holder{
        ImageView playing;
        TextView musicName;
        TextView musicDuration;
    }
}
