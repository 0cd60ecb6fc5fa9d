/*
 * Binds a list of MusicMode items to an AdapterView, one row per element. Row views are recycled
 * through a MusicHolder kept in each view's tag. Each row shows the product title, with the
 * resource title appended in parentheses for combined items, the duration when it is set, and a
 * playing icon plus a distinct text color for items whose isPlay flag is 1.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.MusicMode;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
    private Context context;
    private List<MusicMode> mlist;
    /**
     * The caller's list is stored by reference, so later changes the caller makes to it show up on
     * the next redraw.
     */
    public MusicListAdapter(Context context, List<MusicMode> list) {
        this.context=context;
        this.mlist=list;
    }
    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id changes when items before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MusicHolder holder=null;
        // A new view is inflated only when there is none to recycle; otherwise the holder saved in
        // the tag avoids repeated findViewById calls.
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_musiclist,null);
            holder=new MusicHolder();
            holder.playing=view.findViewById(R.id.musicPlaying);
            holder.musicName=view.findViewById(R.id.musicName);
            holder.musicDuration=view.findViewById(R.id.musicDuration);
            view.setTag(holder);
        }else{
            holder= (MusicHolder) view.getTag();
        }
        holder.musicName.setText(mlist.get(i).getProductTitle());

        // Both conditions must hold: isCombines nonzero and a non-empty resource title. For
        // example, title "T" with resource title "R" becomes "T(R)".
        if (mlist.get(i).getIsCombines() != 0 && !mlist.get(i).getResourceTitle().equals("")) {
            holder.musicName.setText(mlist.get(i).getProductTitle() + "(" + mlist.get(i).getResourceTitle() + ")");
        }
        if (mlist.get(i).getDuration() != null) {
            holder.musicDuration.setText(mlist.get(i).getDuration());
        }
        // Both branches set the icon visibility and both text colors, so a recycled row never
        // keeps the playing look of the item it showed before.
        if(mlist.get(i).getIsPlay()==1){
            holder.playing.setVisibility(View.VISIBLE);
            holder.musicDuration.setTextColor(Color.parseColor("#fe5521"));
            holder.musicName.setTextColor(Color.parseColor("#fe5521"));
        }else{
            holder.playing.setVisibility(View.GONE);
            holder.musicName.setTextColor(Color.parseColor("#333333"));
            holder.musicDuration.setTextColor(Color.parseColor("#333333"));
        }
        return view;
    }

    class MusicHolder{
        ImageView playing;
        TextView musicName;
        TextView musicDuration;
    }
}
