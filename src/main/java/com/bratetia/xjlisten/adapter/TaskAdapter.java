/*
 * Backs a ListView of tasks, each row showing an icon, a name, a description and a finished or
 * unfinished status. Only row 0 shows the header strip, which holds the header label and the
 * progress percentage given to the constructor. getView reuses convertView with a MyHolder kept in
 * the view's tag, so every branch sets visibility explicitly rather than relying on a fresh
 * layout. The progress value is assigned only in the constructor, so a new value means building a
 * new adapter.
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
import com.bratetia.xjlisten.mode.TaskBean;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TaskBean> tlist;

    /**
     * Shown as a percentage with no scaling: a value of 40 is drawn as "40%".
     */
    private int progress;

    public TaskAdapter(Context context, ArrayList<TaskBean> tlist, int progress) {
        this.context = context;
        this.tlist = tlist;
        this.progress = progress;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyHolder holder = null;
        // Inflation and view lookup happen only for a new row; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_layout, null);

            holder = new MyHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.taskImg);

            holder.title = (TextView) convertView.findViewById(R.id.taskTitle);

            holder.taskTopLl = (LinearLayout) convertView.findViewById(R.id.taskTopLl);
            holder.tip = (TextView) convertView.findViewById(R.id.topTip);
            holder.taskPro = (TextView) convertView.findViewById(R.id.taskPro);

            holder.intro = (TextView) convertView.findViewById(R.id.taskIntro);
            holder.taskD = (ImageView) convertView.findViewById(R.id.taskD);
            holder.status = (TextView) convertView.findViewById(R.id.taskStatus);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        // A failed icon load falls back to the task7 drawable.
        Glide.with(context).load(tlist.get(position).getIco()).error(R.drawable.task7).into(holder.img);
        holder.title.setText(tlist.get(position).getName());

        // The header is hidden explicitly on every other row, because a recycled view that once
        // was row 0 would still show it.
        if (position == 0) {
            holder.taskTopLl.setVisibility(View.VISIBLE);
            holder.tip.setText("新手任务");
            holder.taskPro.setText(progress + "%");
        } else {
            holder.taskTopLl.setVisibility(View.GONE);
        }

        // INVISIBLE, not GONE, keeps the space of the taskD image, so finished and unfinished rows
        // stay the same width.
        if (tlist.get(position).isfinish()) {
            holder.taskD.setVisibility(View.INVISIBLE);
            holder.status.setText("已完成");
            holder.status.setTextColor(context.getResources().getColor(R.color.txt_gray9));
        } else {
            holder.taskD.setVisibility(View.VISIBLE);
            holder.status.setText("未完成");
            holder.status.setTextColor(context.getResources().getColor(R.color.txt_black));
        }

        holder.intro.setText(tlist.get(position).getDes());


        return convertView;
    }

    /**
     * Caches the row's child views between getView calls.
     */
    class MyHolder {

        ImageView img, taskD;
        TextView title, tip, taskPro, intro, status;
        LinearLayout taskTopLl;

    }
}
