/*
 * Feeds an AdapterView through BaseAdapter with search result rows. getView reuses rows through a
 * MyHolder kept in the view's tag, binds title, intro, cover and a small type icon, and sets a
 * click listener. The listener routes by issingular, login state, isMultiset, isVideo and type,
 * much as SearchAdapter does. Here only an issingular of exactly 1 counts as single.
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
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.mode.SearchDataBean;
import com.bratetia.xjlisten.utils.SPUtils;

import java.util.ArrayList;

public class SearchMoreadapter extends BaseAdapter {
    private Context context;
    private ArrayList<SearchDataBean> slist;
    /**
     * These URLs are stored by the constructor and not read by any method shown here.
     */
    private String weekReadURL,wxUrl,qqUrl;

    public SearchMoreadapter(Context context, ArrayList<SearchDataBean> slist, String weekReadURL,String wxUrl,String qqUrl) {
        this.context = context;
        this.slist = slist;
        this.weekReadURL = weekReadURL;
        this.wxUrl = wxUrl;
        this.qqUrl = qqUrl;
    }

    @Override
    public int getCount() {
        return slist.size();
    }

    @Override
    public Object getItem(int i) {
        return slist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position, so ids change whenever the list order changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final MyHolder holder;
        // Inflation and the view lookups happen only for a fresh row; a recycled row returns its
        // holder from the view tag.
        if (view == null) {
            holder = new MyHolder();
            // Inflating with a null parent means the row root's layout params from the XML are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_sermore, null);
            holder.img = view.findViewById(R.id.sermoreImg);
            holder.title = view.findViewById(R.id.sermoreTitel);
            holder.intro = view.findViewById(R.id.sermoreIntro);
            holder.itemClick = view.findViewById(R.id.itemClick);
            holder.tagImg = view.findViewById(R.id.titleImgs);
            view.setTag(holder);
        } else {
            holder = (MyHolder) view.getTag();
        }
        holder.title.setText(slist.get(i).getTitle());
        holder.intro.setText(slist.get(i).getInstr());
        Glide.with(context)
                .load(slist.get(i).getPhoto())
                .error(R.drawable.book_def)
                .into(holder.img);
        // a recycled row may still have the tag image hidden
        holder.tagImg.setVisibility(View.VISIBLE);
        // Types 1 and 7 share one icon; type 6 and any unknown type hide it.
        if (slist.get(i).getType() == 4) {
            holder.tagImg.setImageResource(R.drawable.sp_b);
        } else if (slist.get(i).getType() == 3) {
            holder.tagImg.setImageResource(R.drawable.yp_b);
        } else if (slist.get(i).getType() == 2) {
            holder.tagImg.setImageResource(R.drawable.wz_b);
        } else if (slist.get(i).getType() == 5) {
            holder.tagImg.setImageResource(R.drawable.mrjyz);
        } else if (slist.get(i).getType() == 1) {
            holder.tagImg.setImageResource(R.drawable.jxwzser);
        } else if (slist.get(i).getType() == 7) {
            holder.tagImg.setImageResource(R.drawable.jxwzser);
        } else {
            holder.tagImg.setVisibility(View.GONE);
        }
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int showid = slist.get(i).getUid();
                // Only a value of exactly 1 takes this branch, and only types 4, 3 and 2 open a
                // screen from it. Any other value, 0 included, goes to the series branch.
                if (slist.get(i).getIssingular() == 1) { //单论
                    if (slist.get(i).getType() == 4) {
                        Intent intent = new Intent(context, ShowSpActivity.class);
                        intent.putExtra("id", showid);
                        context.startActivity(intent);
                    } else if (slist.get(i).getType() == 3) {
                        Intent intent = new Intent(context, AudioDetailActivity.class);
                        intent.putExtra("id", showid);
                        context.startActivity(intent);
                    } else if (slist.get(i).getType() == 2) {
                        Intent intent = new Intent(context, ShowWzActivity.class);
                        intent.putExtra("id", showid);
                        context.startActivity(intent);
                    }
                } else { //连载
                    // Without a login the tap opens LoginActivity only. With a login, an
                    // isMultiset other than 0 makes the tap do nothing.
                    if ((boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
                        if (slist.get(i).getIsMultiset() == 0) {//连载
                            // isVideo 1 goes to the video series screen and any other value goes
                            // to the audio detail screen, both keyed by the row's uid.
                            if (slist.get(i).getIsVideo() == 1) {
                                Intent intent = new Intent(context, JDSpActivity.class);
                                intent.putExtra("id", slist.get(i).getUid());
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, AudioDetailActivity.class);
                                intent.putExtra("id", slist.get(i).getUid());
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Holds the row's views so a reused view skips findViewById; it is stored with setTag and read
     * back with getTag.
     */
    class MyHolder {
        ImageView img, tagImg;
        TextView title, intro;
        LinearLayout itemClick;
    }
}
