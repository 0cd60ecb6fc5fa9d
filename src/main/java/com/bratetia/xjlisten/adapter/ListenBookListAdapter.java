/*
 * Fills the home listening grid: each cell shows a cover, a title and a play count, and a detail
 * view inside it opens the matching product. A tap first checks the network, then the login. Only
 * if both pass does it derive a jump type from the item's single, multi-set and type fields. It
 * then passes that type, together with the product, category and shop ids, to the shared jump
 * helper.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.ListenBookListBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;

import java.util.ArrayList;

/**
 * 首页听书板块的宫格，点击进入对应作品
 */
public class ListenBookListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListenBookListBean> list;

    public ListenBookListAdapter(Context context, ArrayList<ListenBookListBean> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_musicrecom, null);
            holder.img = view.findViewById(R.id.gbImg);
            holder.title = view.findViewById(R.id.tvTitle);
            holder.visitNum = view.findViewById(R.id.visitNum);
            // The layout's count view is hidden once, at inflation, and is never shown again by
            // this adapter.
            view.findViewById(R.id.tvNum).setVisibility(View.GONE);
            holder.toDetail = view.findViewById(R.id.toDetail);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so the click listener can capture it. A new listener is set on every bind, so a
        // recycled cell opens the item it currently shows.
        final ListenBookListBean bean = list.get(i);
        holder.title.setText(bean.getProductTitle());
        // A visit count of 1200 reads "1200次播放".
        holder.visitNum.setText(bean.getVisitNum() + "次播放");
        Glide.with(MyApplication.getContext()).load(bean.getMainPhoto()).error(R.drawable.book_def).into(holder.img);
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap only shows a toast.
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
                    return;
                }
                // A user who is not logged in is sent to login, and this tap goes no further.
                if (!SimpleUtils.checkLogin()) {
                    SimpleUtils.toLogin();
                    return;
                }
                int jumpType = SimpleUtils.jumpType(bean.getIsSingular(), bean.getIsMultiset(), bean.getType());
                SimpleUtils.productJump(context, 2, jumpType, bean.getProductId(), bean.getCategoryId(), "", bean.getShopId());
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView title, visitNum;
        View toDetail;
    }
}
