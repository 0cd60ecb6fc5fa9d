/*
 * RecyclerView version of the task list, using the same row layout. The adapter itself is the
 * click listener for every row. onCreateViewHolder registers it once per created view, and
 * onBindViewHolder stores the current position in the view's tag. onClick reads that tag back and
 * forwards the view and position to the OnItemClickListener set through setOnItemClickListener.
 * Row 0 shows the header strip with its label and the progress percentage given to the
 * constructor, and the viptag view is made INVISIBLE on every row.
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
import com.bratetia.xjlisten.mode.TaskBean;

import java.util.ArrayList;

public class TaskRvAdapter extends RecyclerView.Adapter<TaskRvAdapter.MyHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<TaskBean> tlist;

    private int progress;

    /**
     * While this is null, row taps are ignored; onClick checks it before forwarding.
     */
    private OnItemClickListener onItemClickListener = null;

    public TaskRvAdapter(Context context, ArrayList<TaskBean> tlist, int progress) {
        this.context = context;
        this.tlist = tlist;
        this.progress = progress;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row RecyclerView layout
        // params and leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_layout, parent, false);
        MyHolder holder = new MyHolder(view);
        // The listener is set once when the view is created, not on each bind; the position it
        // reports comes from the tag refreshed during binding.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        Glide.with(context).load(tlist.get(position).getIco()).error(R.drawable.task7).into(holder.img);
        holder.title.setText(tlist.get(position).getName());

        // Only row 0 shows the header; other rows hide it, because holders are reused across
        // positions.
        if (position == 0) {
            holder.taskTopLl.setVisibility(View.VISIBLE);
            holder.tip.setText("今日任务");
            holder.taskPro.setText(progress + "%");
            // viptag is set INVISIBLE in both branches, so it never shows but still takes its
            // space in the layout.
            holder.viptag.setVisibility(View.INVISIBLE);
        } else {
            holder.taskTopLl.setVisibility(View.GONE);
            holder.viptag.setVisibility(View.INVISIBLE);

        }

        // Finished tasks hide the taskD image but keep its space and show grey text; unfinished
        // ones show the image with black text.
        if (tlist.get(position).isfinish()) {
            holder.taskD.setVisibility(View.INVISIBLE);
            holder.status.setText("已完成");
            holder.status.setTextColor(context.getResources().getColor(R.color.txt_gray9));
        } else {
            holder.taskD.setVisibility(View.VISIBLE);
            holder.status.setText("未完成");
            holder.status.setTextColor(context.getResources().getColor(R.color.txt_black));
        }

        // The tag is rewritten on every bind, so a reused view always reports the position it
        // currently shows; onClick unboxes this Integer with an int cast.
        holder.itemView.setTag(position);

        holder.intro.setText(tlist.get(position).getDes());

    }

    @Override
    public int getItemCount() {
        return tlist.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, the click is dropped.
        if (onItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    /**
     * Caches the row's child views once per created view.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img, taskD;
        TextView title, tip, taskPro, intro, status, viptag;
        LinearLayout taskTopLl;

        public MyHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.taskImg);

            title = (TextView) itemView.findViewById(R.id.taskTitle);

            taskTopLl = (LinearLayout) itemView.findViewById(R.id.taskTopLl);
            tip = (TextView) itemView.findViewById(R.id.topTip);
            taskPro = (TextView) itemView.findViewById(R.id.taskPro);

            taskD = (ImageView) itemView.findViewById(R.id.taskD);
            status = (TextView) itemView.findViewById(R.id.taskStatus);

            intro = (TextView) itemView.findViewById(R.id.taskIntro);
            viptag = (TextView) itemView.findViewById(R.id.viptag);

        }
    }

    //创建回调接口
    public interface OnItemClickListener {
        /**
         * Gets the tapped row view and its adapter position as of the last bind.
         */
        void onItemClick(View view, int position);
    }

    //暴露接口方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Passing null stops clicks from being forwarded.
        this.onItemClickListener = onItemClickListener;
    }
}
