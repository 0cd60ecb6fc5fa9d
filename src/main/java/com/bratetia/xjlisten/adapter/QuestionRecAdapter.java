/*
 * Lists questions, each row showing the asker's avatar and name, the question text, the answer or
 * a waiting placeholder, the creation date and time, a like count with a toggle, and a delete
 * entry. The tag passed to the constructor picks the mode. In mode 1, the delete entry appears
 * only on the user's own questions and likes stay clickable; any other value shows delete on every
 * row and hides the like click area. A like tap updates the bean and the row at once and posts the
 * change through clickDz, which reverts the bean on a network error. Delete goes through a
 * confirmation dialog to delQuestion, which removes the question from qlist only after the server
 * reports status 1.
 */
package com.bratetia.xjlisten.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.QuestionBean;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class QuestionRecAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<QuestionBean> qlist;
    /**
     * Fixed at construction, so every row is bound in the same mode.
     */
    private int tag;
    /**
     * Shared by the delete dialogs of all rows. It always refers to the dialog created last, which
     * is the one the button listeners dismiss.
     */
    private AlertDialog dialog;

    public QuestionRecAdapter(Context context, ArrayList<QuestionBean> qlist, int tag) {
        this.context = context;
        this.qlist = qlist;
        this.tag=tag;
    }

    @Override
    public int getCount() {
        return qlist.size();
    }

    @Override
    public Object getItem(int i) {
        return qlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MyHolder holder;
        // Child views are looked up only when a row is first inflated. Recycled rows reuse the
        // holder stored in the view's tag.
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.lv_question_layout,null);
            holder=new MyHolder();
            holder.name=view.findViewById(R.id.qName);
            holder.question=view.findViewById(R.id.qQues);
            holder.img1=view.findViewById(R.id.qImg1);
            holder.img2=view.findViewById(R.id.qImg2);
            holder.replay=view.findViewById(R.id.qusReplay);
            holder.date=view.findViewById(R.id.qDate1);
            holder.time=view.findViewById(R.id.qDate2);
            holder.replayTime=view.findViewById(R.id.reTime);
            holder.dzCount=view.findViewById(R.id.qDz);     //点赞人数
            holder.reLl=view.findViewById(R.id.reLl);
            holder.imgDz=view.findViewById(R.id.dzImg);
            holder.dzClick=view.findViewById(R.id.dzClick);
            holder.isOneself=view.findViewById(R.id.isOneself);
            holder.isOneselfImg=view.findViewById(R.id.isOneselfImg);

            holder.dzll=view.findViewById(R.id.dzll);

            holder.showVip=view.findViewById(R.id.cVip);
            view.setTag(holder);
        }else {
            holder=(QuestionRecAdapter.MyHolder) view.getTag();
        }
        final MyHolder finalHolder = holder;
        holder.name.setText(qlist.get(position).getUserName());
        holder.question.setText(qlist.get(position).getQuestion());

        // If the avatar fails to load, the default head image is shown instead.
        Glide.with(context).load(qlist.get(position).getUserPicture()).error(R.drawable.head_defeaut).into(holder.img1);
        // An empty or null answer hides the like area and sets the answerer avatar to INVISIBLE,
        // which keeps its space, and then shows the waiting text. Otherwise the answerer picture
        // is loaded and both views are made visible again, so a recycled row does not stay hidden.
        if(TextUtils.isEmpty(qlist.get(position).getAnswer())){       //没有回答
            holder.dzll.setVisibility(View.GONE);   //隐藏点赞
            holder.img2.setVisibility(View.INVISIBLE);
            holder.replay.setText("等待回答");
        }else{
            Glide.with(context).load(qlist.get(position).getReplayPicture()).error(R.drawable.head_defeaut).into(holder.img2);
            holder.replay.setText(qlist.get(position).getAnswer());
            holder.dzll.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.VISIBLE);
        }

        if(qlist.get(position).getIsVip()==1){
            holder.showVip.setVisibility(View.INVISIBLE);
        }else {
            holder.showVip.setVisibility(View.INVISIBLE);
        }

        // Both branches set visibility explicitly, so a recycled row never keeps the previous
        // row's state.
        if(tag==1){
            if(qlist.get(position).getIsOneself()==1){      //是否是自己的问题
                holder.isOneself.setVisibility(View.VISIBLE);
                holder.isOneselfImg.setVisibility(View.VISIBLE);
            }else {
                holder.isOneself.setVisibility(View.INVISIBLE);
                holder.isOneselfImg.setVisibility(View.INVISIBLE);
            }
        }else {
            holder.isOneself.setVisibility(View.VISIBLE);
            holder.isOneselfImg.setVisibility(View.VISIBLE);
            holder.dzClick.setVisibility(View.GONE);       //点赞有关的点击事件不加了
        }
        // The listener is set again on every bind. Its nested showDelDialog builds the dialog from
        // dialog_del_layout and stores it in the shared dialog field before showing it.
        holder.isOneself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDelDialog(position);
            }
            private void showDelDialog(final int position) {
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                View view=LayoutInflater.from(context).inflate(R.layout.dialog_del_layout,null);
                builder.setView(view);
                Button quxiao=view.findViewById(R.id.quxiao);
                Button queding=view.findViewById(R.id.queding);

                quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                queding.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The question id is read when the button is clicked and passed along with
                        // the position. delQuestion removes the question by id, not by position.
                        delQuestion(qlist.get(position).getQuestionId(),position);      //删除问题
                        dialog.dismiss();

                    }
                });
                dialog= builder.create();
                dialog.show();
            }
        });
        // The icon and colour follow isSupport: 0 shows dz1 in grey, and any other value shows dz2
        // in the main colour.
        if(qlist.get(position).getIsSupport()==0) {    //0表示没有点赞
            holder.imgDz.setImageResource(R.drawable.dz1);
            holder.dzCount.setTextColor(context.getResources().getColor(R.color.txt_gray6));
        }else {
            holder.imgDz.setImageResource(R.drawable.dz2);
            holder.dzCount.setTextColor(context.getResources().getColor(R.color.mainColor));
        }
        holder.dzCount.setText(qlist.get(position).getSupportNum()+"");            //点赞人数
        holder.dzClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the row and the bean before the request returns. For example, an unliked
                // question with supportNum 4 shows 5, stores 5 and sends type 1; a second tap
                // shows 4 again and sends type 0. The bean is updated too, so later binds stay
                // consistent with what the row shows.
                if(qlist.get(position).getIsSupport()==0){      //0表示没有点赞
                    finalHolder.imgDz.setImageResource(R.drawable.dz2);
                    qlist.get(position).setIsSupport(1);
                    finalHolder.dzCount.setText(qlist.get(position).getSupportNum()+1+"");
                    qlist.get(position).setSupportNum(qlist.get(position).getSupportNum()+1);

                    clickDz(1,qlist.get(position).getQuestionId());
                    finalHolder.dzCount.setTextColor(context.getResources().getColor(R.color.mainColor));
                }else {
                    finalHolder.imgDz.setImageResource(R.drawable.dz1);
                    qlist.get(position).setIsSupport(0);
                    finalHolder.dzCount.setText(qlist.get(position).getSupportNum()-1+"");
                    qlist.get(position).setSupportNum(qlist.get(position).getSupportNum()-1);

                    clickDz(0,qlist.get(position).getQuestionId());
                    finalHolder.dzCount.setTextColor(context.getResources().getColor(R.color.txt_gray6));
                }
            }
        });

        // The first ten characters of createDate go to Utils.getNowDate, and characters 11 to 15
        // are shown as the time. createDate therefore needs at least 16 characters, or substring
        // throws.
        holder.date.setText(Utils.getNowDate(qlist.get(position).getCreateDate().substring(0,10)));
        holder.time.setText(qlist.get(position).getCreateDate().substring(11,16));                       //时间
        return view;
    }

    /**
     * Posts the question id and the type (1 to like, 0 to unlike), tagged with the context, and
     * ignores a successful reply. On error, every bean with that id is flipped back: type 1 sets
     * isSupport to 0 and lowers the count, and type 0 sets it to 1 and raises the count. The list
     * is then redrawn, so a count raised from 4 to 5 by a failed like returns to 4.
     */
    private void clickDz(final int type, final int questionId) {
        OkGo.post("http://app.example/user/questionSupport" + Utils.appendURL(context))
                .tag(context)
                .params("id",questionId).params("type",type).cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        for (QuestionBean bean : qlist) {
                            if (bean.getQuestionId() == questionId) {
                                bean.setIsSupport(type == 1 ? 0 : 1);
                                bean.setSupportNum(bean.getSupportNum() + (type == 1 ? -1 : 1));
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Asks the server to delete the question. Only a status of 1 removes the first bean with a
     * matching id, refreshes the list and shows the success message. Any other status, or an
     * error, leaves the list unchanged without telling the user. Matching by id keeps the removal
     * correct even if the list shifted while the request was running.
     */
    private void delQuestion(final int questionId, final int position) {
        OkGo.post("http://app.example/user/delQuestion" + Utils.appendURL(context)).tag(context).params("id",questionId).cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getStatus(s) == 1) {
                            for (int i = 0; i < qlist.size(); i++) {
                                if (qlist.get(i).getQuestionId() == questionId) {
                                    qlist.remove(i);
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                            Toast.makeText(context,"提问删除成功",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    /**
     * Caches a row's child views, including the like click area, the like count and the delete
     * entry that getView and its listeners update.
     */
    class MyHolder{
        TextView name,question,replay,date,time,replayTime,dzCount;
        ImageView img1,img2,imgDz,isOneselfImg;
        LinearLayout reLl,dzClick,dzll;

        TextView isOneself;

        ImageView showVip;
    }
}
