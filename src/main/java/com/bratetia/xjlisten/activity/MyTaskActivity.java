/*
 * Lists the user's tasks under a header that shows today's tasks. doBusiness posts myTask with
 * type 1 and passes the parsed templates and progress to shouUi. shouUi adds a header from
 * getHeadView, whose creation starts getTodayData, a second request with type 0 that fills the
 * header's RecyclerView. Rows in either list open showTaskDialog, which keeps the newest dialog in
 * the dialog field so its button can dismiss it. A code of 300 on the main request clears the
 * login flag and moves to LoginActivity.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.TaskAdapter;
import com.bratetia.xjlisten.adapter.TaskRvAdapter;
import com.bratetia.xjlisten.mode.TaskBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskActivity extends BaseActivity {
    private ImageView back;
    private ListView lv;
    private AVLoadingIndicatorView avi;
    private RecyclerView rv;
    AlertDialog dialog;
    @Override
    public int bindLayout() {
        return R.layout.activity_mytask;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        back = (ImageView)$(R.id.back);
        lv = (ListView) $(R.id.taskLv);
        avi = (AVLoadingIndicatorView)$(R.id.avi);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        // Reads the isDisplayShareHint extra, which is false when the intent does not carry it.
        isDisplayShareHint = getIntent().getBooleanExtra("isDisplayShareHint" ,false);
        // With OkGo's IF_NONE_CACHE_REQUEST mode, a stored response can arrive through
        // onCacheSuccess instead of onSuccess. Both callbacks feed jsonData, so the result is
        // parsed the same way whichever path is taken.
        PostRequest request = OkGo.post("http://app.listenservice.example/user/myTask"+Utils.appendURL(MyTaskActivity.this)).tag(MyTaskActivity.this)
                .params("type",1)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                super.onCacheSuccess(s, call);
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failure hides the spinner and shows a toast; the list stays empty.
                avi.hide();
                showToast("网络出错");
            }

            private void jsonData(String s) {
                if (StatusUtils.getStatus(s) == 1){
                    JSONObject object = null;
                    try {
                        object = new JSONObject(s);
                        JSONArray arr = object.getJSONObject("result").getJSONArray("taskTemplate");
                        ArrayList<TaskBean> tlist;
                        Type listType = new TypeToken<ArrayList<TaskBean>>(){}.getType();
                        Gson gson=new Gson();
                        tlist = gson.fromJson(arr.toString(), listType);
                        // taskProgress is read from the same result object as the templates and
                        // handed to the adapter together with them.
                        int taskProgress = object.getJSONObject("result").getInt("taskProgress");
                        shouUi(tlist,taskProgress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        avi.hide();
                    }
                }else if (StatusUtils.getCode(s) == 300){
                    SPUtils.put(MyApplication.getContext(),"isLogin",false);
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });
    }

    private void shouUi(final ArrayList<TaskBean> tlist,int progress) {
        avi.hide();
        TaskAdapter adapter = new TaskAdapter(this,tlist,progress);
        // The header is added before setAdapter, so it takes ListView position 0 and every task
        // row is shifted down by one.
        lv.addHeaderView(getHeadView());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, which has no task. Example: tapping the first task
                // gives position 1, which maps to tlist.get(0).
                if (position < 1) return;
                showTaskDialog(tlist.get(position - 1));
            }
        });
    }

    private View getFootView() {
        View view = LayoutInflater.from(this).inflate(R.layout.footview_task,null);
        return view;
    }

    private View getHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.headview_task,null);
        // rv is set here, before getTodayData is called, so the header's callback always finds the
        // RecyclerView assigned.
        rv = (RecyclerView) view.findViewById(R.id.taskHeadRv);
        getTodayData();
        return view;
    }

    private boolean isDisplayShareHint;
    /**
     * Posts myTask with type 0 for today's tasks and renders them as a vertical list inside the
     * header. Errors only call the superclass; the header then just stays empty.
     */
    private void getTodayData() {
        PostRequest request = OkGo.post("http://app.listenservice.example/user/myTask"+Utils.appendURL(MyTaskActivity.this)).tag(MyTaskActivity.this)
                .params("type",0)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                super.onCacheSuccess(s, call);
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                if (StatusUtils.getStatus(s) == 1){
                    JSONObject object = null;
                    try {
                        object = new JSONObject(s);
                        JSONArray arr = object.getJSONObject("result").getJSONArray("taskTemplate");
                        ArrayList<TaskBean> tblist;
                        Type listType = new TypeToken<ArrayList<TaskBean>>(){}.getType();
                        Gson gson=new Gson();
                        tblist = gson.fromJson(arr.toString(), listType);
                        int taskProgress = object.getJSONObject("result").getInt("taskProgress");
                        LinearLayoutManager layoutManager = new LinearLayoutManager(MyTaskActivity.this);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        rv.setLayoutManager(layoutManager);
                        TaskRvAdapter adapter = new TaskRvAdapter(MyTaskActivity.this,tblist,taskProgress);
                        rv.setAdapter(adapter);
                        adapter.setOnItemClickListener(new TaskRvAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                 // RecyclerView positions carry no header offset, so they index
                                 // tblist directly.
                                 showTaskDialog(tblist.get(position));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the task dialog from task_dialog_layout. The task image loads through Glide, falling
     * back to tt2 on error and caching on disk. The title is the task name followed by a dash. The
     * dialog is kept in the field so that the know button's listener, created before the dialog
     * itself, can dismiss it.
     */
    private void showTaskDialog(TaskBean taskBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyTaskActivity.this);
        View v = LayoutInflater.from(MyTaskActivity.this).inflate(R.layout.task_dialog_layout, null);
        LinearLayout know = (LinearLayout)v.findViewById(R.id.know);
        ImageView ttImg = (ImageView)v.findViewById(R.id.ttImg);
        TextView title = (TextView)v.findViewById(R.id.taskTopTitle);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Glide.with(MyApplication.getContext()).load(taskBean.getImage()).error(R.drawable.tt2).diskCacheStrategy(DiskCacheStrategy.ALL).into(ttImg);
        title.setText(taskBean.getName()+"—");
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
    }
}
