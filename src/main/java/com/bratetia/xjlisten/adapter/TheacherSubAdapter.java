/*
 * Binds TheacherSubMode items into rows with a name, an optional introduction, a picture and a
 * one-way button that can set the item's flag to 1 but never clears it. getView reuses rows
 * through a TheacherHolder tag and sets every field again on each call. A button click calls
 * NetUtils.dyTheacher, disables the button, marks the item and posts a new ShopMode on the default
 * EventBus so subscribers elsewhere can react. Tapping the dyClick area opens MyColumActivity with
 * the item's shop details and flag.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.bratetia.xjlisten.activity.MyColumActivity;
import com.bratetia.xjlisten.mode.ShopMode;
import com.bratetia.xjlisten.mode.TheacherSubMode;
import com.bratetia.xjlisten.utils.NetUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TheacherSubAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TheacherSubMode> tlist;

    public TheacherSubAdapter(Context context, ArrayList<TheacherSubMode> tlist){

        this.context = context;
        this.tlist = tlist;

    }

    @Override
    public int getCount() {
        return tlist.size();
    }

    @Override
    public Object getItem(int i) {
        return tlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final TheacherHolder holder;

        // A new row is inflated and wired once; a recycled row reuses the holder from its tag.
        if(view==null){

            view = LayoutInflater.from(context).inflate(R.layout.item_theacber_sub, null);
            holder = new TheacherHolder();
            holder.img=(ImageView)view.findViewById(R.id.shopImg);
            holder.shopName=(TextView)view.findViewById(R.id.shopName);
            holder.shopInro=(TextView)view.findViewById(R.id.shopIntro);
            holder.btn=(TextView)view.findViewById(R.id.dyBtn);
            holder.dyClick=(LinearLayout) view.findViewById(R.id.dyClick);
            view.setTag(holder);

        }else{

            holder = (TheacherHolder)view.getTag();

        }

        holder.shopName.setText(tlist.get(i).getShopName());

        // The visibility is reset to VISIBLE because a recycled row may carry GONE from an earlier
        // item; an empty or null introduction hides it again.
        holder.shopInro.setVisibility(View.VISIBLE);
        if(tlist.get(i).getIntroduction()!=null){
            if(TextUtils.isEmpty(tlist.get(i).getIntroduction())){
                holder.shopInro.setVisibility(View.GONE);
            }
            holder.shopInro.setText(tlist.get(i).getIntroduction());
        }else{
            holder.shopInro.setVisibility(View.GONE);
        }

        // Only flag 1 disables the button. Both branches must call setEnabled, because a recycled
        // row may still be disabled from another item.
        if(tlist.get(i).getIsFoucs()==1){
            holder.btn.setText("已订阅");
            holder.btn.setEnabled(false);
        }else{
            holder.btn.setText("订阅");
            holder.btn.setEnabled(true);
        }

        Glide.with(MyApplication.getContext())
                .load(tlist.get(i).getPicture())
                .into(holder.img);

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled right after the call, so the row takes no second click. A
                // later rebind reads the flag, now 1, and keeps it disabled.
                NetUtils.dyTheacher(context,tlist.get(i).getShopId());
                holder.btn.setEnabled(false);
                holder.btn.setText("已订阅");
                // The flag lives in the shared list item, so it survives scrolling and is read
                // again by the dyClick listener.
                tlist.get(i).setIsFoucs(1);

                // The posted ShopMode is freshly built with no fields set and serves only as a
                // signal to EventBus subscribers.
                EventBus.getDefault().post(new ShopMode());
            }
        });


        holder.dyClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent toColum=new Intent(context, MyColumActivity.class);
                toColum.putExtra("shopId",tlist.get(i).getShopId());
                toColum.putExtra("shopName",tlist.get(i).getShopName());
                toColum.putExtra("picture",tlist.get(i).getPicture());
                // "isDy" gets the flag as it is at tap time, so after a button click it is 1.
                toColum.putExtra("isDy",tlist.get(i).getIsFoucs());
                toColum.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(toColum);

            }
        });



        return view;
    }

    class TheacherHolder{

        ImageView img;
        TextView shopName;
        TextView shopInro;
        TextView btn;
        LinearLayout dyClick;

    }
}
