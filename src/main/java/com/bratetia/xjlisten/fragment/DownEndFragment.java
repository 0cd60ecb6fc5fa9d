/*
 * Shows downloaded items in a ListView with checkboxes and a delete bar; initData fills it with
 * three fixed DownBean titles. The adapter keeps a position-to-checked map and receives this
 * fragment as its RadioClick. clickListenr recounts the checked entries into the size label. Row
 * clicks toggle the row's checkbox, viBtn flips the adapter's flag and redraws, and the delete bar
 * removes checked rows.
 */
package com.bratetia.xjlisten.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.DownedListAdapter;
import com.bratetia.xjlisten.bean.DownBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownEndFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,DownedListAdapter.RadioClick {

    private LinearLayout delete;
    private DownedListAdapter adapter;
    private ListView lv;
    private TextView size;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frgment_downend,null);
        initView(v);
        initData();
        return v;
    }

    private void initData() {
        List<DownBean> list = new ArrayList<DownBean>();
        list.add(new DownBean("解忧杂货店"));
        list.add(new DownBean("人工智能：成功必备的五个条件"));
        list.add(new DownBean("第三选择"));
        adapter = new DownedListAdapter(getContext(),this);
        adapter.setData(list);
        lv.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.downdelete:
                Map<Integer, Boolean> map = adapter.getMap();
                int count = adapter.getCount();
                // Map keys are original positions, while removeData works on current positions.
                // Example with three rows and rows 0 and 2 checked: i=0 removes index 0, leaving a
                // count of 2. Then i=2 gives index 2-(3-2)=1, which is where the original row 2
                // now sits.
                for (int i = 0; i <count ; i++) {
                    // shift the position by the number of rows already removed
                    int index = i - (count - adapter.getCount());
                    if (map.get(i)!=null&&map.get(i)){
                        map.remove(i);
                        adapter.removeData(index);
                    }
                }
                // All checked rows have just been removed, so the count label is reset to 0.
                size.setText("0");
                adapter.notifyDataSetChanged();
                break;
        }
    }
    public void viBtn(){
        // Flips the adapter's flag and redraws every row so the new state shows.
        adapter.flag = adapter.flag?false:true;
        adapter.notifyDataSetChanged();

    }
    private void initView(View v) {
        delete = (LinearLayout) v.findViewById(R.id.downdelete);
        lv = (ListView) v.findViewById(R.id.downlv);
        lv.setOnItemClickListener(this);
        delete.setOnClickListener(this);
        size = (TextView) v.findViewById(R.id.delete_size);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        // Only rows whose tag is the adapter's ViewHolder are toggled. The toggle goes through the
        // row's own checkbox.
        if (tag instanceof DownedListAdapter.ViewHolder){
            DownedListAdapter.ViewHolder vh = (DownedListAdapter.ViewHolder) view.getTag();
            vh.cbCheckBox.toggle();
        }
    }

    @Override
    public void clickListenr() {
        Map<Integer, Boolean> map = adapter.getMap();
        int sum = 0;
        // Counts only entries that are exactly TRUE, so null and false values are skipped.
        for (Boolean checked : map.values()) {
            if (Boolean.TRUE.equals(checked)){
                sum++;
            }
        }
        size.setText(sum+"");
    }
}
