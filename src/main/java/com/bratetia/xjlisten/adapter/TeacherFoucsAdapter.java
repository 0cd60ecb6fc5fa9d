/*
 * Turns a list of TheacherSubMode items into list rows, each showing a picture, a shop name, an
 * optional introduction, a toggle button and a tappable area that opens MyColumActivity. getView
 * reuses rows through a TeacherHolder kept as the view tag, then rebinds every field from the item
 * at position i. The button reads the item's getIsFoucs flag: a value of 1 opens a confirmation
 * dialog whose confirm button calls NetUtils.deleteShopFocus and sets the flag to 0, while any
 * other value calls NetUtils.dyTheacher and sets it to 1. The constructor keeps the caller's list
 * reference, so flag changes made here show up in that same list.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.MyColumActivity;
import com.bratetia.xjlisten.mode.TheacherSubMode;
import com.bratetia.xjlisten.utils.NetUtils;

import java.util.ArrayList;

public class TeacherFoucsAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<TheacherSubMode> tlist;
    /**
     * Holds the last dialog built by any row; both dialog buttons dismiss through this field, so
     * it always points at the most recently created dialog.
     */
    private AlertDialog dialog;

    public TeacherFoucsAdapter(Context context, ArrayList<TheacherSubMode> tlist){

        // The context is used for inflating rows, reading colours and drawables, building dialogs
        // and starting activities.
        this.context = context;
        this.tlist = tlist;

    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return tlist.size();
    }

    @Override
    public Object getItem(int i) {
        return tlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final  TeacherHolder holder;



            // Only a new row is inflated and has its children looked up; a recycled row takes its
            // holder from the tag, so every field below must be set on every call or it keeps the
            // previous item's content.
            if(view==null){
                view = LayoutInflater.from(context).inflate(R.layout.item_teacher_foucs, null);
                holder = new TeacherHolder();
                holder.img=(ImageView)view.findViewById(R.id.shopImg);
                holder.shopName=(TextView)view.findViewById(R.id.shopName);
                holder.shopInro=(TextView)view.findViewById(R.id.shopIntro);
                holder.btn=(TextView)view.findViewById(R.id.dyBtn);
                holder.dyClick=(LinearLayout) view.findViewById(R.id.dyClick);
                view.setTag(holder);
            }else{
                holder = (TeacherHolder)view.getTag();
            }


            holder.shopName.setText(tlist.get(i).getShopName());

            // The visibility is reset first because a recycled row may have been hidden by an
            // earlier item. For example, an intro of "" becomes VISIBLE, then GONE, and still gets
            // its text set to "", while a null intro only goes GONE and keeps the old text.
            holder.shopInro.setVisibility(View.VISIBLE);
            if(tlist.get(i).getIntroduction()!=null){
                if(TextUtils.isEmpty(tlist.get(i).getIntroduction())){
                    holder.shopInro.setVisibility(View.GONE);
                }
                holder.shopInro.setText(tlist.get(i).getIntroduction());
            }else{
                holder.shopInro.setVisibility(View.GONE);
            }

            // Glide is given the application context, so the image load follows the application's
            // lifecycle rather than the hosting screen's.
            Glide.with(MyApplication.getContext())
                    .load(tlist.get(i).getPicture())
                    .into(holder.img);

            // Only 0 gets the first style; any other value, not just 1, gets the second.
            if(tlist.get(i).getIsFoucs()==0){
                holder.btn.setText("订阅");
                holder.btn.setTextColor(context.getResources().getColor(R.color.mainColor));
                holder.btn.setBackground(context.getResources().getDrawable(R.drawable.yellow_dy_shape));
            }else{
                holder.btn.setText("已订阅");
                holder.btn.setTextColor(context.getResources().getColor(R.color.txt_gray9));
                holder.btn.setBackground(context.getResources().getDrawable(R.drawable.gray_dy_shape));
            }

            // A new listener replaces the old one on each bind, so the captured i and holder
            // always match the item this row currently shows.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only exactly 1 leads to the confirmation dialog; 0 and every other value
                    // take the else branch and call dyTheacher.
                    if(tlist.get(i).getIsFoucs()==1){

                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_del_layout, null);
                        builder.setView(dialogView);

                        Button quxiao = (Button) dialogView.findViewById(R.id.quxiao);
                        Button queding = (Button) dialogView.findViewById(R.id.queding);
                        TextView title=(TextView)dialogView.findViewById(R.id.popTitle);

                        title.setText("确定要取消订阅吗？");

                        quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // This dismisses through the shared field, which is assigned
                                // before show, so it is never null by the time either button can
                                // be tapped.
                                dialog.dismiss();

                            }
                        });

                        queding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After the call, the row is restyled with the same text, colour
                                // and background that getView gives flag 0, so the row looks the
                                // same after a later rebind.
                                NetUtils.deleteShopFocus(context, tlist.get(i).getShopId());
                                holder.btn.setText("订阅");
                                holder.btn.setTextColor(context.getResources().getColor(R.color.mainColor));
                                holder.btn.setBackground(context.getResources().getDrawable(R.drawable.yellow_dy_shape));
                                // The flag is written into the list item itself, with no
                                // notifyDataSetChanged, so only rebinding after a scroll reads it
                                // back.
                                tlist.get(i).setIsFoucs(0);

                                dialog.dismiss();
                            }
                        });

                        // create must come before show and before any click, because both button
                        // listeners read the dialog field.
                        dialog = builder.create();
                        dialog.show();
                    }else{
                        // The not-yet case acts at once with no dialog, applying the styling that
                        // getView gives flag 1.
                        NetUtils.dyTheacher(context,tlist.get(i).getShopId());
                        holder.btn.setText("已订阅");
                        holder.btn.setTextColor(context.getResources().getColor(R.color.txt_gray9));
                        holder.btn.setBackground(context.getResources().getDrawable(R.drawable.gray_dy_shape));
                        tlist.get(i).setIsFoucs(1);

                    }

                }
            });


            // The whole dyClick area opens MyColumActivity with the shop id, name, picture and
            // current flag as "isDy". FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
            // context is not an Activity.
            holder.dyClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent toColum=new Intent(context, MyColumActivity.class);
                    toColum.putExtra("shopId",tlist.get(i).getShopId());
                    toColum.putExtra("shopName",tlist.get(i).getShopName());
                    toColum.putExtra("picture",tlist.get(i).getPicture());
                    toColum.putExtra("isDy",tlist.get(i).getIsFoucs());
                    toColum.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(toColum);

                }
            });


        return view;
    }

    /**
     * Caches the five child views of one row so that rebinding skips findViewById.
     */
    class TeacherHolder{
        ImageView img;
        TextView shopName;
        TextView shopInro;
        TextView btn;
        LinearLayout dyClick;
    }
}
