/*
 * Shows the stored play history as a list, with an empty-state panel when there is nothing to
 * show. Records are read once in doBusiness through PlayRecordUtils.selectAll. Tapping an entry
 * opens a detail screen chosen by the record's type. The clear button first asks for confirmation
 * in a dialog, then empties storage and switches the screen to the empty state. setListener and
 * doBusiness dereference the views found in initView, so those lookups have to run first.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.PlayRecordAdapter;
import com.bratetia.xjlisten.mode.PlayRecordMode;
import com.bratetia.xjlisten.utils.PlayRecordDBDao;
import com.bratetia.xjlisten.utils.PlayRecordUtils;
import com.bratetia.xjlisten.utils.SPUtils;

import java.util.List;

public class PlayRecordActivity extends BaseActivity {
    private ImageView back;
    private LinearLayout noRecord;
    private ListView lv;
    private LinearLayout deleteAll;
    /**
     * Holds the confirmation dialog built in showDeletePop. Both dialog button listeners dismiss
     * through this field; it is assigned after they are created but before the dialog is shown, so
     * no click can reach them earlier.
     */
    private AlertDialog dialog;

    @Override
    public int bindLayout() {
        return R.layout.activity_playrecord;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        // Only back and deleteAll are registered in setListener, so any other id falls through and
        // does nothing.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.deleteAll:
                showDeletePop();
                break;
        }
    }

    //清空播放记录弹框
    private void showDeletePop(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(PlayRecordActivity.this);
        // Inflated with a null root because the builder, not a parent view, hosts the layout.
        View viewA = LayoutInflater.from(PlayRecordActivity.this).inflate(R.layout.dialog_del_layout,null);
        builder.setView(viewA);
        Button quxiao = viewA.findViewById(R.id.quxiao);
        Button queding = viewA.findViewById(R.id.queding);
        TextView popTitle = viewA.findViewById(R.id.popTitle);
        popTitle.setText("确定要清空全部播放记录吗？");
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, then clears the stored records and flips the screen to its
                // empty state.
                dialog.dismiss();
                deleteRecord();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the same empty state that searchData uses when there are no records, and only then
     * deletes every stored record. The adapter stays attached to the now hidden list.
     */
    private void deleteRecord(){
        noRecord.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        PlayRecordUtils.deleteAll();
        // INVISIBLE rather than GONE keeps the clear button's space in the layout.
        deleteAll.setVisibility(View.INVISIBLE);
    }

    private void toDeleteOnline(){
    }

    @Override
    public void initView(View view) {
        back = $(R.id.back);
        noRecord = $(R.id.noRecord);
        lv = $(R.id.playList);
        deleteAll = $(R.id.deleteAll);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        deleteAll.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().
                statusBarDarkFont(true).
                init();
        searchData();
    }

    private void searchData(){
        final List<PlayRecordMode> list = PlayRecordUtils.selectAll();
        // A null result and an empty list both lead to the empty-state branch.
        if(list != null && list.size()!= 0){
            PlayRecordAdapter playRecordAdapter = new PlayRecordAdapter(PlayRecordActivity.this,list);
            lv.setAdapter(playRecordAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same final list that was handed to the adapter, so row
                    // n opens record n.
                    jumpTo(list.get(position));
                }
            });
        }else{
            noRecord.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            deleteAll.setVisibility(View.INVISIBLE);
        }
    }

    //按记录类型（1到4）跳转到对应的详情页
    private void jumpTo(PlayRecordMode playRecordMode) {
        // A type outside 1 to 4 matches no case, so tapping that row opens nothing.
        switch (playRecordMode.getType()){
            case 1:
        Intent intent = new Intent(PlayRecordActivity.this,ShowYpActivity.class);
        intent.putExtra("id",playRecordMode.getProductId());
        // FLAG_ACTIVITY_NEW_TASK is added to every detail intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        break;
        case 2:
        Intent intent2 = new Intent(PlayRecordActivity.this,ShowSpActivity.class);
        intent2.putExtra("id",playRecordMode.getProductId());
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
        break;
        case 3:
        Intent intent3 = new Intent(PlayRecordActivity.this,ColimnActivity.class);
        // Type 3 passes the resource id rather than the product id, plus a tag flag set to true.
        intent3.putExtra("id",playRecordMode.getResourceId());
        intent3.putExtra("tag",true);
        intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent3);
        break;
        case 4:
        Intent intent4 = new Intent(PlayRecordActivity.this,JDSpActivity.class);
        intent4.putExtra("id",playRecordMode.getProductId());
        intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent4);
        break;
    }
        }

    //获取所有数据
    private List<PlayRecordMode> seletAll(){
        String sessionToken = (String) SPUtils.get(MyApplication.getContext(), "sessionToken","0");
        PlayRecordDBDao dao = new PlayRecordDBDao(PlayRecordActivity.this);
        dao.openDataBase();
        List<PlayRecordMode> list = dao.queryDataList(sessionToken);
        dao.closeDataBase();
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state that doBusiness set up with init.
        ImmersionBar.with(this).destroy();
    }
}
