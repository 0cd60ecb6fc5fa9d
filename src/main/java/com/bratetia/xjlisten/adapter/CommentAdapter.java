/*
 * Binds a list of comments to ListView rows, reusing row views through a holder stored in the
 * view's tag and filling each row from the CommentBean at its position. Each row shows the author,
 * avatar, text, a short date and the like count. Reply comments also show the quoted parent
 * comment, and only row 0 shows the header with the total count. Tapping a row's like area flips
 * the bean's like state and count in place, updates the row at once and reports the change through
 * NetUtils.commentDz.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.CommentBean;
import com.bratetia.xjlisten.utils.NetUtils;

import java.util.ArrayList;

/**用于评论列表的适配器*/
public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, not copied, so beans changed by like taps stay changed for
     * later binds and the caller sees the new values.
     */
    private ArrayList<CommentBean>clist;

    public CommentAdapter(Context context, ArrayList<CommentBean> clist) {
        this.context = context;
        this.clist = clist;
    }

    @Override
    public int getCount() {
        return clist.size();
    }

    @Override
    public Object getItem(int position) {
        return clist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final MyHodler hodler;
        // A new row is inflated and its views are looked up once; recycled rows get the same
        // holder back from the tag, so the lookups are skipped.
        if(convertView==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_com_nivo,null);
            hodler=new MyHodler();
            hodler.img=(ImageView)view.findViewById(R.id.cImg);
            hodler.dzImg=(ImageView) view.findViewById(R.id.cdzImg);
            hodler.name=(TextView)view.findViewById(R.id.cName);
            hodler.time=(TextView)view.findViewById(R.id.cTime);
            hodler.num=(TextView)view.findViewById(R.id.cNum);
            hodler.content=(TextView)view.findViewById(R.id.cContent);
            hodler.replay=(LinearLayout)view.findViewById(R.id.replayLl);
            hodler.replayCon=(TextView)view.findViewById(R.id.replayContent);
            hodler.dzClick=(LinearLayout)view.findViewById(R.id.cDzClick);
            hodler.topLl=(LinearLayout)view.findViewById(R.id.lvTop);
            hodler.total = (TextView) view.findViewById(R.id.lv_comNum);
            hodler.replayLl=(LinearLayout)view.findViewById(R.id.replayLl);
            hodler.replayContent=(TextView)view.findViewById(R.id.replayContent) ;
            hodler.cVip = (ImageView) view.findViewById(R.id.cVip);
            view.setTag(hodler);
        }else {
            view=convertView;
            hodler=(MyHodler)view.getTag();
        }
        //设置VIP标识
//        判断VIP  0正常用户， 1会员
        if(clist.get(position).getIsVip()==0){
            hodler.cVip.setVisibility(View.INVISIBLE);
        }else {
            hodler.cVip.setVisibility(View.INVISIBLE);
        }
        // Every visibility and text is set in both branches because a recycled row may still carry
        // the state of a different comment.
        if(clist.get(position).getIsreply()==1){//是回复记录
            hodler.replayLl.setVisibility(View.VISIBLE);
            //设置回复内容
            hodler.content.setText("回复@"+clist.get(position).getpUserName()+": "+clist.get(position).getComment());
            hodler.replayContent.setText("@"+clist.get(position).getpUserName()+": "+clist.get(position).getpComment());
        }else {
            hodler.replayLl.setVisibility(View.GONE);
            hodler.content.setText(clist.get(position).getComment());
        }
        //只在第一条显示顶部的评论总数栏
        if(position==0){
            hodler.topLl.setVisibility(View.VISIBLE);
        }else {
            hodler.topLl.setVisibility(View.GONE);
        }
        // The header count is the size of the whole list, e.g. 12 beans give 最新评论(12), though only
        // row 0 makes that header visible.
        hodler.total.setText("最新评论("+clist.size()+")");
        hodler.name.setText(clist.get(position).getUserName());
        hodler.num.setText(clist.get(position).getSupportNum()+"");
        // Shows characters 5 to 9 of the creation time string; a string shorter than 10 characters
        // throws StringIndexOutOfBoundsException here.
        hodler.time.setText(clist.get(position).getCreateTime().substring(5,10));
        if (clist.get(position).getIsSupport()==1){
            hodler.dzImg.setImageResource(R.drawable.dz2);
            hodler.num.setTextColor(context.getResources().getColor(R.color.mainColor));
        }else {
            hodler.dzImg.setImageResource(R.drawable.dz1);
            hodler.num.setTextColor(context.getResources().getColor(R.color.txt_gray6));
        }
        // Glide falls back to the default head drawable when the avatar fails to load.
        Glide.with(context).load(clist.get(position).getHeadPicture()).error(R.drawable.head_defeaut).into(hodler.img);
        final MyHodler finalHolder = hodler;
        // A new listener is set on each bind and captures this call's position, so a recycled row
        // acts on the comment it now shows.
        hodler.dzClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clist.get(position).getIsSupport()==0){
                    finalHolder.dzImg.setImageResource(R.drawable.dz2);
                    clist.get(position).setIsSupport(1);
                    // The shown count is computed from the old value before it is stored. With 4
                    // likes a tap displays 5, the bean becomes 5 with isSupport 1, and commentDz
                    // is sent with 1; a second tap reverses this to 4 and sends 2.
                    finalHolder.num.setText((clist.get(position).getSupportNum()+1)+"");
                    clist.get(position).setSupportNum(clist.get(position).getSupportNum()+1);
                    //设置评论点赞
                    NetUtils.commentDz(context,1,clist.get(position).getCommentsId());
                    finalHolder.num.setTextColor(context.getResources().getColor(R.color.mainColor));
                }else {
                    finalHolder.dzImg.setImageResource(R.drawable.dz1);
                    clist.get(position).setIsSupport(0);
                    finalHolder.num.setText((clist.get(position).getSupportNum()-1)+"");
                    clist.get(position).setSupportNum(clist.get(position).getSupportNum()-1);
                    //取消点赞
                    NetUtils.commentDz(context,2,clist.get(position).getCommentsId());
                    finalHolder.num.setTextColor(context.getResources().getColor(R.color.txt_gray6));
                }
            }
        });
        return view;
    }
    /**
     * Caches the row's child views; replay/replayCon and replayLl/replayContent are looked up from
     * the same ids.
     */
    class MyHodler{

        ImageView img;
        ImageView dzImg;
        TextView name;
        TextView time;
        TextView num;
        TextView content;
        LinearLayout replay;
        TextView replayCon;
        LinearLayout dzClick;
        LinearLayout topLl;
        TextView total;
        LinearLayout replayLl;
        TextView replayContent;
        ImageView cVip;



    }
}
