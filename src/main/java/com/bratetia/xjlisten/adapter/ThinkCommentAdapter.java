/*
 * Binds a list of ThinkCommentMode comments to list rows showing author, avatar, time, support
 * count and an optional quoted reply, and lets the user toggle support on each one. getView reuses
 * row views through a holder kept in the view's tag. A click on the support area updates the
 * item's model and the row's widgets at once, then calls comSupport to post the change to the
 * server. The reply is not awaited, so the local state stays changed whatever the server answers.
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
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.ThinkCommentMode;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ThinkCommentAdapter extends BaseAdapter{
    private Context context;
    /**
     * The caller's list is stored as is, so the click handler's edits to an item are what any
     * later rebind of that position reads.
     */
    private ArrayList<ThinkCommentMode> tlist;
    public ThinkCommentAdapter(Context context,ArrayList<ThinkCommentMode> tlist){
        this.context=context;
        this.tlist=tlist;
    }
    @Override
    public int getCount() {
        return tlist.size();
    }
    @Override
    public Object getItem(int position) {
        return tlist.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ThinkCommentHolder holder;
        if(convertView==null){
            // Inflating with a null root drops the layout parameters declared on the row layout's
            // root element.
            convertView= LayoutInflater.from(context).inflate(R.layout.itme_think_com_de,null);
            holder=new ThinkCommentHolder();
            holder.img= (CircleImageView) convertView.findViewById(R.id.cImg);
            holder.cName= (TextView) convertView.findViewById(R.id.cName);
            holder.cTime= (TextView) convertView.findViewById(R.id.cTime);
            holder.cContent= (TextView) convertView.findViewById(R.id.cContent);
            holder.replayLl= (LinearLayout) convertView.findViewById(R.id.replayLl);
            holder.reGroup= (LinearLayout) convertView.findViewById(R.id.reGroup);
            holder.cdzImg= (ImageView) convertView.findViewById(R.id.cdzImg);
            holder.cnum= (TextView) convertView.findViewById(R.id.cNum);
            holder.dzClick= (LinearLayout) convertView.findViewById(R.id.dzClick);
            holder.reCon= (TextView) convertView.findViewById(R.id.reCon);
            holder.reName= (TextView) convertView.findViewById(R.id.reName);

            // The holder is kept as the tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        }else {
            holder= (ThinkCommentHolder) convertView.getTag();
        }
        holder.cName.setText(tlist.get(position).getUserName());
        holder.cContent.setText(tlist.get(position).getComment());
        holder.cnum.setText(tlist.get(position).getSupportNum()+"");
        Glide.with(MyApplication.getContext())
                .load(tlist.get(position).getHeadPicture())
                .error(R.drawable.head_defeaut)
                .into(holder.img);
        // getCreateDate must not return null, because equals would throw; an empty string shows a
        // blank time instead of being passed to the formatter.
        if(!tlist.get(position).getCreateDate().equals("")){
            holder.cTime.setText(Utils.getNowStrDate(tlist.get(position).getCreateDate()));
        }else {
            holder.cTime.setText("");
        }
        holder.cnum.setText(tlist.get(position).getSupportNum()+"");

        // Only 0 means not supported, giving a gray count and the dz1 icon; any other value gives
        // the main color and dz2.
        if(tlist.get(position).getIsSupport()==0){
            holder.cnum.setTextColor(context.getResources().getColor(R.color.txt_gray6));
            holder.cdzImg.setImageResource(R.drawable.dz1);
        }else {
            holder.cnum.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.cdzImg.setImageResource(R.drawable.dz2);
        }
        // An isreply of 0 hides the whole reply block. Otherwise null fields are set to "", so a
        // recycled row cannot keep the previous item's text. A reply author X is shown as "X:".
        if(tlist.get(position).getIsreply()==0){
            holder.reGroup.setVisibility(View.GONE);
        }else {
            holder.reGroup.setVisibility(View.VISIBLE);
            if(tlist.get(position).getpComment()!=null){
                holder.reCon.setText(tlist.get(position).getpComment());

            }else {
                holder.reCon.setText("");
            }
            if(tlist.get(position).getpUserName()!=null){
                holder.reName.setText(tlist.get(position).getpUserName()+":");
            }else {
                holder.reName.setText("");
            }
        }
        // The listener is replaced on every bind and captures the current position, so a recycled
        // row acts on the item it now shows.
        final ThinkCommentHolder finalHolder = holder;
        holder.dzClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: count 5, not supported; a tap shows 6, stores 6 and isSupport 1, and
                // sends type 1. A second tap returns to 5, sets 0 and sends type 2.
                if(tlist.get(position).getIsSupport()==0){
                    finalHolder.cnum.setTextColor(context.getResources().getColor(R.color.mainColor));
                    finalHolder.cdzImg.setImageResource(R.drawable.dz2);
                    finalHolder.cnum.setText(""+(tlist.get(position).getSupportNum() + 1));
                    tlist.get(position).setSupportNum(tlist.get(position).getSupportNum() + 1);
                    tlist.get(position).setIsSupport(1);
                    comSupport(tlist.get(position).getThinkCommonId(),1);
                }else {
                    finalHolder.cnum.setTextColor(context.getResources().getColor(R.color.txt_gray6));
                    finalHolder.cdzImg.setImageResource(R.drawable.dz1);
                    finalHolder.cnum.setText(""+(tlist.get(position).getSupportNum() - 1));
                    tlist.get(position).setSupportNum(tlist.get(position).getSupportNum() - 1);
                    tlist.get(position).setIsSupport(0);
                    comSupport(tlist.get(position).getThinkCommonId(),2);
                }
            }
        });

        return convertView;
    }
    //点赞、取消点赞
    private void comSupport(int id,int type){
        String url="http://api.example/product/productThinkCommentSupport";
        OkGo.post(url+Utils.appendURL(context))
                .tag(context)
                .params("thinkCommentId",id)
                .params("type",type)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                });
    }

    class ThinkCommentHolder{
        CircleImageView img;
        TextView cName,cTime,cContent;
        LinearLayout replayLl;
        LinearLayout reGroup;
        ImageView cdzImg;
        TextView cnum;
        LinearLayout dzClick;
        //回复评论
        TextView reCon,reName;
    }

}
