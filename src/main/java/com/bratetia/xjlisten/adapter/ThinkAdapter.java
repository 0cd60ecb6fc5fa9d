/*
 * Shows ThinksMode items as rows with an avatar, name, time, text, a support count toggle, and a
 * nested block of the item's ThinkCommentList replies followed by a footer with the total comment
 * count. getView rebinds a recycled ThinkHolder each time and rebuilds the reply block from
 * scratch. The support toggle updates the row and the list item locally, then calls clickSupport
 * with type 1 when adding or 2 when removing, keyed by getThinkId. The toThinkComment icon and the
 * reply footer both go through toThinkDetail, keyed by getId.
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
import com.bratetia.xjlisten.activity.ThinkCommentActivity;
import com.bratetia.xjlisten.mode.ThinkCommentMode;
import com.bratetia.xjlisten.mode.ThinksMode;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ThinkAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is held by reference, so support changes made in the click handler are
     * stored in the caller's items.
     */
    private ArrayList<ThinksMode> tlist;

    public ThinkAdapter(Context context, ArrayList<ThinksMode> tlist){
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

        final ThinkHolder holder;

        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from their tag.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_think,null);
            holder = new ThinkHolder();
            holder.img=(CircleImageView)view.findViewById(R.id.cImg);
            holder.vipImg=(ImageView)view.findViewById(R.id.cVip);
            holder.cName=(TextView)view.findViewById(R.id.cName);
            holder.cTime=(TextView)view.findViewById(R.id.cTime);
            holder.cContent=(TextView)view.findViewById(R.id.cContent);
            holder.replayLl=(LinearLayout)view.findViewById(R.id.replayLl);
            holder.reGroup=(LinearLayout)view.findViewById(R.id.reGroup);
            holder.cdzImg=(ImageView)view.findViewById(R.id.cdzImg);
            holder.cnum=(TextView)view.findViewById(R.id.cNum);
            holder.dzClick=(LinearLayout)view.findViewById(R.id.dzClick);
            holder.toThinkComment=(ImageView)view.findViewById(R.id.toThinkComment);
            view.setTag(holder);
        }else{
            holder=(ThinkHolder) view.getTag();
        }


        holder.cName.setText(tlist.get(i).getUserName());
        holder.cContent.setText(tlist.get(i).getComment());

        // getCreateDate must not be null, since equals is called on it. An empty date clears the
        // text so a recycled row does not keep the previous time.
        if(!tlist.get(i).getCreateDate().equals("")){
            holder.cTime.setText(Utils.getNowStrDate(tlist.get(i).getCreateDate()));
        }else{
            holder.cTime.setText("");
        }

        // Appending "" turns the int into a String; passing an int to setText would be read as a
        // resource id.
        holder.cnum.setText(tlist.get(i).getSupportNum()+"");


        // 0 means not supported: gray count and dz1. Any other value gets the main colour and dz2.
        if(tlist.get(i).getIsSupport()==0){
            holder.cnum.setTextColor(context.getResources().getColor(R.color.txt_gray6));
            holder.cdzImg.setImageResource(R.drawable.dz1);
        }else{
            holder.cnum.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.cdzImg.setImageResource(R.drawable.dz2);
        }



        //点赞
        holder.dzClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For example, with count 5 and flag 0, a tap shows 6, stores 6, sets the flag to
                // 1 and sends type 1; a second tap shows 5, stores 5, sets the flag to 0 and sends
                // type 2.
                if(tlist.get(i).getIsSupport()==0){

                    holder.cnum.setTextColor(context.getResources().getColor(R.color.mainColor));
                    holder.cdzImg.setImageResource(R.drawable.dz2);
                    holder.cnum.setText((tlist.get(i).getSupportNum()+1)+"");
                    tlist.get(i).setSupportNum(tlist.get(i).getSupportNum()+1);
                    tlist.get(i).setIsSupport(1);
                    // The row and item change before the request is sent. The callback does
                    // nothing with the reply, so the local count stays as the click set it.
                    clickSupport(tlist.get(i).getThinkId(),1);

                }else{

                    holder.cnum.setTextColor(context.getResources().getColor(R.color.txt_gray6));
                    holder.cdzImg.setImageResource(R.drawable.dz1);
                    holder.cnum.setText((tlist.get(i).getSupportNum()-1)+"");
                    tlist.get(i).setSupportNum(tlist.get(i).getSupportNum()-1);
                    tlist.get(i).setIsSupport(0);

                    clickSupport(tlist.get(i).getThinkId(),2);

                }


            }
        });
        //查看感想详情
        holder.toThinkComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toThinkDetail(tlist.get(i).getId());
            }
        });

        Glide.with(MyApplication.getContext())
                .load(tlist.get(i).getHeadPicture())
                .error(R.drawable.head_defeaut)
                .into(holder.img);


        // getThinkCommentList must not be null; an empty list hides the whole reply block.
        if(tlist.get(i).getThinkCommentList().size()==0){
            holder.replayLl.setVisibility(View.GONE);
        }else{
            holder.replayLl.setVisibility(View.VISIBLE);
            // The old views must be removed, or a recycled row would keep the previous item's
            // replies and add new ones after them.
            holder.reGroup.removeAllViews();

            // One think_jd_item is inflated per reply, with ":" appended to the name. Each element
            // is cast to ThinkCommentMode, so any other type in the list throws
            // ClassCastException.
            for(int j=0;j<tlist.get(i).getThinkCommentList().size();j++){

                View jdView = LayoutInflater.from(context).inflate(R.layout.think_jd_item, null);
                TextView tname=(TextView)jdView.findViewById(R.id.tname);
                TextView tcontent=(TextView)jdView.findViewById(R.id.tcontent);
                tname.setText(((ThinkCommentMode) tlist.get(i).getThinkCommentList().get(j)).getUserName()+":");
                tcontent.setText(((ThinkCommentMode) tlist.get(i).getThinkCommentList().get(j)).getComment());
                holder.reGroup.addView(jdView);

            }

            // The footer is added after the replies and shows getCommentNum rather than the inline
            // list's size, so the two numbers can differ.
            View mView = LayoutInflater.from(context).inflate(R.layout.itme_jd_more_com, null);
            //查看更多感想
            TextView rpcount=(TextView)mView.findViewById(R.id.rpcount);
            rpcount.setText("共"+tlist.get(i).getCommentNum()+"条评论>");
            rpcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toThinkDetail(tlist.get(i).getId());
                }
            });
            holder.reGroup.addView(mView);

        }




        return view;
    }

    //点赞或取消点赞
    private void clickSupport(int id,int type){

        // Sends id and type as form parameters to a fixed path with Utils.appendURL(context)
        // appended. tag(context) tags the request with the context so OkGo can cancel it by that
        // tag.
        OkGo.post("http://backend.example/product/productThinkSupport"+ Utils.appendURL(context))
                .tag(context)
                .params("id",id)
                .params("type",type)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                });

    }


    //跳转到感想详情
    private void toThinkDetail(int id){

        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an Activity.
        Intent toThink=new Intent(context, ThinkCommentActivity.class);
        toThink.putExtra("id",id);
        toThink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(toThink);

    }


    /**
     * Holds the child views of one row, found once at inflation and reused on each rebind.
     */
    class ThinkHolder{
        CircleImageView img;
        ImageView vipImg;
        TextView cName;
        TextView cTime;
        TextView cContent;
        LinearLayout replayLl;
        LinearLayout reGroup;
        ImageView cdzImg;
        TextView cnum;
        LinearLayout dzClick;
        ImageView toThinkComment;
    }
}
