/*
 * Fills grid cells from MusicRecomMode items, showing the author name, the visit count and
 * collection count inside fixed text, and the main photo loaded with Glide. Cells are recycled
 * through a ViewHolder stored in each view's tag. Tapping a cell's toDetail area first checks the
 * network, then the login state, and then either opens MusicDetailActivity with the item's id or
 * sends the user to log in. The vh field is replaced on every getView call before it is used, so
 * it only ever holds the holder of the cell bound most recently.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.mode.MusicRecomMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;

import java.util.ArrayList;

public class MusicRecomGridAdapter extends BaseAdapter {

    private ArrayList<MusicRecomMode> vlist;
    /**
     * This initial holder is never read: getView assigns a new or recycled holder to vh before
     * touching it.
     */
    private ViewHolder vh = new ViewHolder();
    private Context context;

    public MusicRecomGridAdapter(ArrayList<MusicRecomMode> vlist, Context context) {
        this.vlist = vlist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return vlist.size();
    }

    @Override
    public Object getItem(int position) {
        return vlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_musicrecom, null);
            vh.title = (TextView) convertView.findViewById(R.id.tvTitle);
            vh.img = (ImageView) convertView.findViewById(R.id.gbImg);
            vh.num = (TextView) convertView.findViewById(R.id.tvNum);
            vh.visitNum = (TextView) convertView.findViewById(R.id.visitNum);
            vh.toDetail = (LinearLayout) convertView.findViewById(R.id.toDetail);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MusicRecomMode musicRecomMode = vlist.get(position);
        vh.title.setText(musicRecomMode.getAuthorName());
        vh.visitNum.setText(musicRecomMode.getVisitNum() + "次播放");
        vh.num.setText("共" + musicRecomMode.getCollectionNum() + "首");
        // skipMemoryCache(true) makes Glide bypass its in-memory cache for this load, and book_def
        // is shown if the load fails.
        Glide.with(MyApplication.getContext()).load(musicRecomMode.getMainPhoto()).error(R.drawable.book_def).skipMemoryCache(true).into(vh.img);
        // A new listener is set on every bind and replaces the one left by the item this recycled
        // cell showed before. The captured final position makes the click act on the current item.
        vh.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so an offline tap only shows a toast and never
                // reaches the login check or the detail screen.
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
                    return;
                }
                if (SimpleUtils.checkLogin())
                    jump(vlist.get(position));
                else
                    SimpleUtils.toLogin();
            }
        });
        return convertView;
    }

    private void jump(MusicRecomMode vo) {
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to succeed from it.
        Intent intent = new Intent(MyApplication.getContext(), MusicDetailActivity.class);
        intent.putExtra("id", vo.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

    private static class ViewHolder {
        private TextView title;
        private TextView num;
        private TextView visitNum;
        private ImageView img;
        private LinearLayout toDetail;
    }
}
