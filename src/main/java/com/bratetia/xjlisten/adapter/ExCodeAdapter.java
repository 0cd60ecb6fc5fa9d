/*
 * Turns promotion records into rows showing the invitee name, the date and the reward earned,
 * reusing rows through a holder kept as the view's tag. The flag given at construction is fixed
 * for the adapter's lifetime and decides whether every reward is shown as credits or as money.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.UserExpandBean;

import java.util.ArrayList;

/**
 * 推广记录：flag 0 注册用户（奖励积分），1 VIP用户（奖励金额）
 */
public class ExCodeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserExpandBean> list;
    /**
     * 0 shows credits; any other value shows money.
     */
    private int flag;

    public ExCodeAdapter(Context context, ArrayList<UserExpandBean> list, int flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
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
            view = LayoutInflater.from(context).inflate(R.layout.amount_lv_lyout, null);
            holder.name = view.findViewById(R.id.amount_title);
            holder.time = view.findViewById(R.id.amount_date);
            holder.award = view.findViewById(R.id.amount_size);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        UserExpandBean bean = list.get(i);
        holder.name.setText(bean.getPresenteeName());
        holder.time.setText(bean.getCreateDate());
        // With flag 0 and 30 credits the reward reads "+30积分"; with flag 1 and money 12.5 it reads
        // "+12.50元", because the format always keeps two decimals.
        if (flag == 0) {
            holder.award.setText("+" + bean.getCredits() + "积分");
        } else {
            holder.award.setText("+" + String.format("%.2f", bean.getMoney()) + "元");
        }
        return view;
    }

    class ViewHolder {
        TextView name, time, award;
    }
}
