/*
 * Shows the question list for one shop and product, with a header where the user writes and sends
 * a new question. On start, one request fetches page 1. If status is 1, it stores userQuestions,
 * flag and noVipQuestionNum in fields, then showUi builds the adapter, adds the input header and
 * installs the load-more listener. Load-more waits two seconds off the main thread, then on the UI
 * thread asks for page PAGE with size 20 and appends the rows to qlist. Code 300 clears the stored
 * login flag and opens LoginActivity. The destroyed flag and cancelTag stop delayed or pending
 * work once the screen closes.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.QuestionRecAdapter;
import com.bratetia.xjlisten.mode.QuestionBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.LoadMoreListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity {

    /**
     * Question length cap. The watcher tests it against the text with spaces removed, and cuts the
     * raw text just after the cap-th non-space character. For example, with 105 letters and 5
     * spaces, the stripped length is 105, so everything after the 100th letter is cut.
     */
    public static  int MAXNUM=100;
    private ImageView back;
    private ArrayList<QuestionBean> qlist;
    private QuestionRecAdapter adapter;
    private LoadMoreListView lv;
    private EditText et;
    private TextView textSize, queSize,name;
    private ImageView shopImg;
    private TextView btn;
    /**
     * Server's noVipQuestionNum, stored on each successful page. It is written into queSize only
     * when the header is built, so later load-more pages do not change the shown number.
     */
    private int num;
    /**
     * Server's flag from the latest page. While false, the send button shows the limit toast
     * instead of posting.
     */
    private boolean flag;
    /**
     * Next page for load-more. It starts at 2 because showQuestionList already fetched page 1, and
     * it grows only when a page returns rows.
     */
    public int PAGE = 2;
    private LinearLayout toTiwen,myTw;
    /**
     * Copy of PAGE taken as each load-more response arrives, and written back when that page is
     * empty.
     */
    int oldPage = 0;
    /**
     * Set in onDestroy and checked by the delayed load-more Runnable, so a two-second sleep that
     * ends after the screen closes does not start a request.
     */
    private boolean destroyed;

    @Override
    public int bindLayout() {
        return R.layout.activity_question;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.back:
                // The keyboard is hidden only when a focused view with a window token exists,
                // because hideSoftInputFromWindow needs that token.
                InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()){
                    if (getCurrentFocus()!=null) {
                        if (getCurrentFocus().getWindowToken()!=null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                finish();
                break;
            case R.id.queBtn:
                if (flag) {
                    clickBtn();
                }else {
                    Toast.makeText(this, "已达到提问上限", Toast.LENGTH_SHORT).show();
                }

                break;
            //悬停tiwen
            case R.id.toTiwen:
                // Scrolls to the top, where the header with the input box sits, and hides the
                // floating shortcut.
                lv.setSelection(0);
                myTw.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Sends the typed text with the shopId and productId extras, each -1 if absent. The success
     * toast and finish() follow at once; nothing here waits for a result from addQuestion.
     */
    private void clickBtn() {

        NetUtils.addQuestion(this, et.getText().toString(), getIntent().getIntExtra("shopId", -1),
                getIntent().getIntExtra("productId", -1));
        showToast("提交成功,等待审核");
        InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            if (getCurrentFocus()!=null) {
                if (getCurrentFocus().getWindowToken()!=null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        finish();
    }

    @Override
    public void initParms(Bundle bundle) {


    }

    @Override
    public void initView(View view) {
        back = ($(R.id.back));
        lv = $(R.id.queLv);
        toTiwen = ($(R.id.toTiwen));
        myTw = $(R.id.myTw);

    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        toTiwen.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Set before cancelling so a Runnable already queued from loadmore sees it.
        // cancelTag(this) drops every request tagged with this activity.
        destroyed = true;
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)
                .init();
        // Missing network only produces a warning; the list request is still sent.
        if (!NetUtils.isNetworkConnected(QuestionActivity.this)) {
            showToast("无网络连接，请检查网络");
        }

        showQuestionList();
    }

    /**
     * Inflates the input header and stores its widgets in fields. It runs once, from showUi, so
     * et, btn and textSize exist only after page 1 has parsed.
     */
    private View getHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_que_headview, null);
        et = view.findViewById(R.id.question_ed);
        textSize = view.findViewById(R.id.ed_size);
        name = view.findViewById(R.id.quename);
        btn = view.findViewById(R.id.queBtn);
        btn.setOnClickListener(this);
        shopImg = view.findViewById(R.id.shopImg);
        Glide.with(MyApplication.getContext()).load(getIntent().getStringExtra("shopImg")).into(shopImg);
        queSize = view.findViewById(R.id.queNum);
        queSize.setText(num + "");
        String username = getIntent().getStringExtra("name");
        name.setText(username);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                String replace = s.replace(" ", "");
                int length = replace.length();
                // The loop stops just after the MAXNUM-th non-space character, leaving cut as the
                // first index to delete. A stripped length over MAXNUM guarantees it never reads
                // past the end. The delete fires this watcher again with exactly MAXNUM, so the
                // counter and button update on that second pass; hence the early return.
                if (length > MAXNUM) {
                    int cut = 0;
                    for (int kept = 0; kept < MAXNUM; cut++) {
                        if (s.charAt(cut) != ' ') kept++;
                    }
                    editable.delete(cut, editable.length());
                    return;
                }
                textSize.setText(String.valueOf(length));
                // The button is enabled only when the text holds something other than spaces. For
                // example, "   " strips to empty and disables it.
                if (TextUtils.isEmpty(replace.toString())) {
                    btn.setEnabled(false);
                } else {
                    btn.setEnabled(true);
                }
            }
        });
        return view;
    }

    private void showQuestionList() {
        int shopId = getIntent().getIntExtra("shopId", -1);
        // Page 1 is sent without pageSize, so the server's default size applies.
        OkGo.<String>post("http://app.example/user/findQuestionList" + Utils.appendURL(this))
                .tag(this)
                .params("pageNo",1)
                .params("productId", getIntent().getIntExtra("productId", -1))
                .params("shopId", shopId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String s) {
                        // Only status 1 is parsed. Otherwise code 300 is treated as a logged-out
                        // session, and any other result leaves the screen empty.
                        if (StatusUtils.getStatus(s) == 1) {
                            try {
                                JSONObject jo = new JSONObject(s);
                                Type type = new TypeToken<ArrayList<QuestionBean>>() {
                                }.getType();
                                // getMoreData appends to this list. The load-more listener is
                                // installed only after this assignment, so qlist is set before it
                                // is used.
                                qlist = new Gson().fromJson(jo.getJSONObject("result").getJSONArray("userQuestions").toString(), type);
                                flag = jo.getJSONObject("result").getBoolean("flag");
                                num = jo.getJSONObject("result").getInt("noVipQuestionNum");
                                showUi(qlist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (StatusUtils.getCode(s) == 300) {
                            SPUtils.put(MyApplication.getContext(), "isLogin", false);
                            startAcAndEnd(LoginActivity.class);
                        }
                    }
                });
    }


    private void showUi(ArrayList<QuestionBean> qlist) {
        adapter = new QuestionRecAdapter(this,qlist,1);
        lv.setAdapter(adapter);
        View headView = getHeadView();
        lv.addHeaderView(headView);
        lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadmore();
            }
            @Override
            public void getScollY(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // More than two visible rows shows the floating shortcut that jumps back to the
                // input header.
                if(visibleItemCount>2){
                    myTw.setVisibility(View.VISIBLE);
                }else {
                    myTw.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Sleeps two seconds on a plain thread, then moves to the UI thread because getMoreData
     * touches views and fields.
     */
    private void loadmore() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //加到主线程执行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //加载更多功能的代码
                        if (!destroyed) getMoreData();
                    }
                });
            }
        }.start();
    }

    private void getMoreData() {
        int shopId = getIntent().getIntExtra("shopId", -1);
        OkGo.<String>post("http://app.example/user/findQuestionList" + Utils.appendURL(this))
                .tag(this)
                .params("pageNo",PAGE)
                .params("pageSize", 20)
                .params("productId", getIntent().getIntExtra("productId", -1))
                .params("shopId", shopId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Taken before parsing, so an empty page restores PAGE to the number it
                        // had when the response arrived.
                        oldPage = PAGE;
                        jsonData(s);

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String s) {
                        try {
                            JSONObject jo = new JSONObject(s);
                            JSONArray array = jo.getJSONObject("result").getJSONArray("userQuestions");
                            // An empty page means nothing more to load. It shows a toast, keeps
                            // PAGE and ends the loading state.
                            if (array.length() == 0) {
                                Toast.makeText(QuestionActivity.this, "已经是全部了", Toast.LENGTH_SHORT).show();
                                PAGE = oldPage;
                                lv.setLoadCompleted();
                                return;
                            }else {
                                // For example, page 2 returns rows, so the next scroll asks for
                                // page 3.
                                PAGE++;
                                Type type = new TypeToken<ArrayList<QuestionBean>>() {
                                }.getType();
                                ArrayList<QuestionBean> list = new Gson().fromJson(array.toString(), type);
                                qlist.addAll(list);
                                flag = jo.getJSONObject("result").getBoolean("flag");
                                num = jo.getJSONObject("result").getInt("noVipQuestionNum");
                                // Repaints the list after the new rows were added to qlist.
                                adapter.notifyDataSetChanged();

                                lv.setLoadCompleted();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }
}
