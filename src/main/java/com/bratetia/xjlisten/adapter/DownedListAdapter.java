/*
 * Lists downloaded items in a ListView with an optional checkbox on each row for multi-select. The
 * public flag decides whether the checkboxes show. The checked state lives in isCheck, keyed by
 * row position, rather than in the views, and each checkbox change writes that map and calls the
 * RadioClick callback. The caller reads the selection through getMap and changes the list contents
 * with setData, addData and removeData.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.bean.DownBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownedListAdapter extends BaseAdapter {
    private List<DownBean> list=new ArrayList<>();
    private Context mContext;
    /**
     * Entries appear lazily: a position missing from the map is set to false the first time its
     * row is bound.
     */
    private Map<Integer,Boolean>isCheck=new HashMap<>();
    public boolean flag=false;
    private RadioClick click;
    public DownedListAdapter(Context mContext,RadioClick click) {
        this.mContext = mContext;
        // The list is still empty here, so this puts nothing into the map.
        initCheck(false);
        this.click=click;
    }
    public void initCheck(boolean flag){
        for(int i=0;i<list.size();i++){
            isCheck.put(i, flag);
        }
    }
    public void setData(List<DownBean>list){
        this.list=list;
    }
    public void addData(DownBean bean){
        // Inserts at the front, so the new item becomes position 0.
        list.add(0,bean);
    }
    @Override
    public int getCount() {
        return list!=null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    ViewHolder viewHolder=null;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.downed_item,null);
            viewHolder=new ViewHolder();
            viewHolder.title=(TextView)convertView.findViewById(R.id.tvTitle);
            viewHolder.cbCheckBox=(CheckBox) convertView.findViewById(R.id.cbCheckBox);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        DownBean beans = list.get(position);
        viewHolder.title.setText(beans.getTitle().toString());
        //设置checkBox的显示和隐藏
        if(flag){
            viewHolder.cbCheckBox.setVisibility(View.VISIBLE);
        }else {
            viewHolder.cbCheckBox.setVisibility(View.GONE);
        }
        // The listener is replaced before setChecked below, so a recycled checkbox never writes
        // into the map under the position it showed before. setChecked may then fire this new
        // listener with the stored value, which writes the same value back and calls the callback.
        viewHolder.cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck.put(position,isChecked);
                click.clickListenr();
            }
        });
        if(isCheck.get(position)==null){
            isCheck.put(position,false);
        }
        viewHolder.cbCheckBox.setChecked(isCheck.get(position));
        return convertView;
    }

    public Map<Integer, Boolean> getMap() {
        return isCheck;
    }

    public static class ViewHolder{
        public TextView title;
        public CheckBox cbCheckBox;
    }
    /**回调接口，监听checkBox选中的数量*/
    public interface RadioClick{
        public void clickListenr();
    }

    /**
     * 删除数据
     * @param position
     */
    public void removeData(int position){
        list.remove(position);
    }
}
