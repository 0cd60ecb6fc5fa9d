/*
 * RecyclerView version of the comment list: it inflates the comment row layout into MyHolder,
 * binds each CommentBean by position and reports like taps through NetUtils.articlComDz. The
 * adapter itself is the click listener of every item view. onBindViewHolder stores the position in
 * the item view's tag, and onClick reads it back and forwards the view and position to the
 * OnItemClickListener, if one has been set. Row 0 carries the header with the total number of
 * comments.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.CommentBean;
import com.bratetia.xjlisten.utils.NetUtils;

import java.util.ArrayList;

public class CommentRvAdapter extends RecyclerView.Adapter<CommentRvAdapter.MyHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Shared by reference with the caller; like taps mutate its beans directly.
     */
    private ArrayList<CommentBean> clist;
    public CommentRvAdapter(Context context, ArrayList<CommentBean>clist){
        this.context=context;
        this.clist=clist;
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false keeps the RecyclerView's layout params
        // without adding the view twice.
        View view=LayoutInflater.from(context).inflate(R.layout.item_com_nivo,parent,false);
        MyHolder holder=new MyHolder(view);
        // The listener is set once per created view; the position it reports comes from the tag
        // written on every bind.
        view.setOnClickListener(this);
        return holder;

    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        if(position==0){
            holder.topLl.setVisibility(View.VISIBLE);
        }else {
            holder.topLl.setVisibility(View.GONE);
        }
        // Both branches set visibility and text because the holder may have shown another comment
        // before.
        if(clist.get(position).getIsreply()==1){//是回复记录
            holder.replayLl.setVisibility(View.VISIBLE);
            holder.content.setText("回复@"+clist.get(position).getpUserName()+":"+clist.get(position).getComment());
            holder.replayContent.setText("@"+clist.get(position).getpUserName()+":"+clist.get(position).getpComment());
        }else {
            holder.replayLl.setVisibility(View.GONE);
            holder.content.setText(clist.get(position).getComment());
        }
        // The header text uses the whole list size, e.g. 7 comments give 精彩评论(7); only row 0 shows
        // it.
        holder.total.setText("精彩评论("+clist.size()+")");
        holder.name.setText(clist.get(position).getUserName());
        holder.num.setText(clist.get(position).getSupportNum()+"");
        // Takes characters at indices 5 through 9 of the creation time; shorter strings make
        // substring throw.
        holder.time.setText(clist.get(position).getCreateTime().substring(5,10));
        if (clist.get(position).getIsSupport()==1){
            holder.dzImg.setImageResource(R.drawable.dz2);
            holder.num.setTextColor(context.getResources().getColor(R.color.mainColor));
        }else {
            holder.dzImg.setImageResource(R.drawable.dz1);
            holder.num.setTextColor(context.getResources().getColor(R.color.txt_gray6));
        }
        Glide.with(context).load(clist.get(position).getHeadPicture()).error(R.drawable.head_defeaut).into(holder.img);
        // Rebound on every bind so the captured position and holder match the comment now shown.
        holder.dzClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clist.get(position).getIsSupport()==0){
                    holder.dzImg.setImageResource(R.drawable.dz2);
                    clist.get(position).setIsSupport(1);
                    // The displayed count is derived from the old value before it is stored. With
                    // 9 likes a tap shows 10, stores 10, sets isSupport to 1 and sends articlComDz
                    // with 1; tapping again shows 9, resets isSupport to 0 and sends 2.
                    holder.num.setText((clist.get(position).getSupportNum()+1)+"");
                    clist.get(position).setSupportNum(clist.get(position).getSupportNum()+1);
                    //设置评论点赞
                    NetUtils.articlComDz(context,1,clist.get(position).getCommentsId());
                    holder.num.setTextColor(context.getResources().getColor(R.color.mainColor));
                }else {
                    holder.dzImg.setImageResource(R.drawable.dz1);
                    clist.get(position).setIsSupport(0);
                    holder.num.setText((clist.get(position).getSupportNum()-1)+"");
                    clist.get(position).setSupportNum(clist.get(position).getSupportNum()-1);
                    //取消点赞
                    NetUtils.articlComDz(context,2,clist.get(position).getCommentsId());
                    holder.num.setTextColor(context.getResources().getColor(R.color.txt_gray6));
                }
            }
        });

//        判断VIP  0正常用户， 1会员
        if(clist.get(position).getIsVip()==0){
            holder.cVip.setVisibility(View.INVISIBLE);
        }else {
            holder.cVip.setVisibility(View.INVISIBLE);
        }
        // Boxed as an Integer; onClick casts the tag back, so it must be set on every bind for
        // clicks to report the right row.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return clist.size();
    }

    @Override
    public void onClick(View v) {
        if(onItemClickListener!=null){
            onItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    /**
     * Stays null until setOnItemClickListener is called; until then item clicks are ignored.
     */
    private OnItemClickListener onItemClickListener=null;
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    /**
     * Looks up every child view once when the holder is created; replay/replayCon use the same ids
     * as replayLl/replayContent.
     */
    class MyHolder extends RecyclerView.ViewHolder{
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

        public MyHolder(View itemView) {
            super(itemView);
            img=(ImageView)itemView.findViewById(R.id.cImg);
            dzImg=(ImageView) itemView.findViewById(R.id.cdzImg);
            name=(TextView)itemView.findViewById(R.id.cName);
            time=(TextView)itemView.findViewById(R.id.cTime);
            num=(TextView)itemView.findViewById(R.id.cNum);
            content=(TextView)itemView.findViewById(R.id.cContent);
            replay=(LinearLayout)itemView.findViewById(R.id.replayLl);
            replayCon=(TextView)itemView.findViewById(R.id.replayContent);
            dzClick=(LinearLayout)itemView.findViewById(R.id.cDzClick);
            topLl=(LinearLayout)itemView.findViewById(R.id.lvTop);
            total = (TextView) itemView.findViewById(R.id.lv_comNum);
            replayLl=(LinearLayout)itemView.findViewById(R.id.replayLl);
            replayContent=(TextView)itemView.findViewById(R.id.replayContent) ;
            cVip = (ImageView) itemView.findViewById(R.id.cVip);


        }
    }
}
