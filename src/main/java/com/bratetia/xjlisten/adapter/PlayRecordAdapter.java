/*
 * Shows a list of play or browse records, each row with a cover image, title, date, progress text
 * and a media-kind tag, and lets the user delete a record. getView binds each row through a
 * PlayRecordHolder kept in the row view's tag. The delete text opens a confirmation dialog through
 * showDeletePop. Its confirm button calls deleteRecord, which removes the record from storage
 * through PlayRecordUtils, then from the list passed to the constructor, then refreshes the view.
 * The adapter changes that caller-owned list in place.
 */
package com.bratetia.xjlisten.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.PlayRecordMode;
import com.bratetia.xjlisten.utils.PlayRecordUtils;

import java.util.List;

public class PlayRecordAdapter extends BaseAdapter {

    private Context context;
    private List<PlayRecordMode> plist;
    /**
     * Holds the most recent confirmation dialog. The button listeners are created before the
     * dialog exists, so they read this field when clicked in order to dismiss it.
     */
    private AlertDialog dialog;

    public PlayRecordAdapter(Context context, List<PlayRecordMode> plist) {
        this.context = context;
        this.plist = plist;
    }

    @Override
    public int getCount() {
        return plist.size();
    }

    @Override
    public Object getItem(int i) {
        return plist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position, so ids shift after a record is removed.
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final PlayRecordAdapter.PlayRecordHolder holder;
        // Child views are looked up only when a row is first inflated. A recycled row reuses the
        // holder stored in its tag, which avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_playrecord, null);
            holder = new PlayRecordHolder();
            holder.img = view.findViewById(R.id.recordImg);
            holder.title = view.findViewById(R.id.cordTitle);
            holder.tagStr = view.findViewById(R.id.tagStr);
            holder.duration = view.findViewById(R.id.cordDuration);      //浏览至10:24
            holder.time = view.findViewById(R.id.codDate);
            holder.deletCol = view.findViewById(R.id.deletCol);

            view.setTag(holder);
        } else {
            holder = (PlayRecordAdapter.PlayRecordHolder) view.getTag();
        }
        holder.title.setText(plist.get(i).getProductName());   //商品名字
        holder.time.setText(plist.get(i).getPlayDate());       //时间
        // Type 7 rows hide the progress line. Every other type shows "浏览至" followed by the stored
        // duration, so a duration of "10:24" displays as 浏览至10:24.
        if (plist.get(i).getType() == 7) {
            holder.duration.setText("浏览至10%");
            holder.duration.setVisibility(View.GONE);
        } else {
            holder.duration.setText("浏览至" + plist.get(i).getDuration());
            holder.duration.setVisibility(View.VISIBLE);
        }
        // The image request uses the application context, so Glide ties it to the application
        // rather than to the hosting screen.
        Glide.with(MyApplication.getContext()).load(plist.get(i).getMainPhoto()).into(holder.img);
        // Maps the numeric type to a tag: 0, 1, 3 and 5 give audio, 2 and 4 give video, and 6 and
        // 7 give e-book. Any other value writes nothing, so the tag text stays as the recycled row
        // last had it.
        if (plist.get(i).getType() == 0) {
            holder.tagStr.setText("(音频)");
        } else if (plist.get(i).getType() == 1) {
            holder.tagStr.setText("(音频)");
        } else if (plist.get(i).getType() == 2) {
            holder.tagStr.setText("(视频)");
        } else if (plist.get(i).getType() == 3) {
            holder.tagStr.setText("(音频)");
        } else if (plist.get(i).getType() == 4) {
            holder.tagStr.setText("(视频)");
        } else if (plist.get(i).getType() == 5) {
            holder.tagStr.setText("(音频)");
        } else if (plist.get(i).getType() == 6) {
            holder.tagStr.setText("(电子书)");
        } else if (plist.get(i).getType() == 7) {
            holder.tagStr.setText("(电子书)");
        }
        // The listener is set again on every bind, so a recycled row acts on the record at its
        // current position i.
        holder.deletCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {       //删除浏览记录
                showDeletePop(plist.get(i), i);
            }
        });
        return view;
    }

    /**
     * Builds the confirmation dialog from dialog_del_layout. Cancel only dismisses it; confirm
     * dismisses it and then deletes pm at index i.
     */
    private void showDeletePop(final PlayRecordMode pm, final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_del_layout, null);
        builder.setView(view);
        Button quxiao = view.findViewById(R.id.quxiao);
        Button queding = view.findViewById(R.id.queding);
        TextView popTitle = view.findViewById(R.id.popTitle);
        popTitle.setText("确定要删除此条记录吗？");
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteRecord(pm, i);        //删除浏览记录
            }
        });
        // The field must be assigned before the dialog is shown, because both button listeners
        // dismiss whatever this field holds when they are clicked.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the record from persistent storage first, then removes it from the in-memory list by
     * index. notifyDataSetChanged then makes the ListView redraw with the new count.
     */
    private void deleteRecord(PlayRecordMode mode, int i) {
        PlayRecordUtils.deleteData(mode);
        plist.remove(i);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so that getView can rebind the row without looking them up again.
     */
    class PlayRecordHolder {
        ImageView img;
        TextView title, tagStr, duration;
        TextView time, deletCol;
    }

}
