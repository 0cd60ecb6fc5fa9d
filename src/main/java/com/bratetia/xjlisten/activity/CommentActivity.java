/*
 * Shows the comments for one product, whose id, type and header details arrive as intent extras,
 * and lets the user post, reply to, copy and delete comments. doBusiness sets up a refresh layout
 * that only loads on pull-up, then calls getData(true). That call loads page 1, builds the list
 * adapter in showUi and adds a header that loads featured comments into a RecyclerView.
 * getMoreData appends later pages to the same list, with PAGE tracking the next page number. A
 * successful post, reply or delete calls getData(false), which replaces the list and refreshes the
 * featured comments without adding a second header.
 */
package com.bratetia.xjlisten.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.CommentAdapter;
import com.bratetia.xjlisten.adapter.CommentRvAdapter;
import com.bratetia.xjlisten.mode.CommentBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.NewAndroid;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the BaseActivity hooks bindLayout, initView, setListener, widgetClick and doBusiness;
 * doBusiness starts the loading and relies on the views that initView has looked up.
 */
public class CommentActivity extends BaseActivity {

    /**
     * Gets a header view at position 0 once getData(true) has run, so positions in its item click
     * listener are shifted by one.
     */
    ListView listView;
    /**
     * Built anew by showUi on each non-empty first-page load; it stays null if the first load
     * returned no comments, and then getMoreData skips appending.
     */
    private CommentAdapter adapter;

    /**
     * Read from the intent in doBusiness with 1 as the default; it is sent as the type parameter
     * of the list requests and of new top-level comments.
     */
    private int productType;

    /**
     * Next page number for getMoreData. getData loads page 1 and resets this to 2, and each
     * non-empty load-more response raises it by one, e.g. from 2 to 3 after page 2 arrives.
     */
    public int PAGE = 2;
    /**
     * Copy of PAGE taken when a load-more response arrives; an empty page restores PAGE from it.
     */
    int oldPage = 0;

    /**
     * Featured comments shown in the header's RecyclerView; its click handler reads positions from
     * this list.
     */
    ArrayList<CommentBean> wClist;

    SimpleRefreshLayout refreshLayout;

    /**
     * Comments backing the list adapter; getData replaces it and getMoreData grows it.
     */
    private ArrayList<CommentBean> clist;

    private ImageView back, topImg,bottomV;
    private TextView topName, topIntro, topTag, topNum, sendCom,replayCom;
    private EditText comEd;
    /**
     * yPl holds the list and nPl is the empty-state view; showUi makes one visible and hides the
     * other.
     */
    private LinearLayout yPl,  nPl;
    /**
     * Taken from the header in getHeadView and null until the header exists, which is why showUi
     * checks it before refreshing the featured comments.
     */
    private RecyclerView rv;

    /**
     * Loading indicator, hidden when the first-page request ends in success, error, a failed parse
     * or a status other than 1; the code 300 path leaves it as it is.
     */
    private AVLoadingIndicatorView avi;

    /**
     * 点击事件
     */
    @Override
    public void widgetClick(View view) {
        // Only back and sendCom are registered in setListener; any other id falls through with no
        // effect.
        switch (view.getId()) {
            //返回
            case R.id.back:
                downSoftInput();
                CommentActivity.this.finish();
                break;
            //发送
            case R.id.sendCom:
                // Disabled until the request settles so a second tap cannot post the same text
                // twice; sendComContent enables it again on empty input and from its callbacks.
                sendCom.setEnabled(false);
                // Posts a top-level comment; replies go through repalyCom instead.
                sendComContent(comEd.getText().toString(),0);
                break;
        }
    }
    /**
     * Shared by showDialog and toDeleteCom. Click handlers read this field when clicked, so each
     * one dismisses whichever dialog was created last.
     */
    private AlertDialog dialog;

    /**
     * 发送评论
     */
    private void sendComContent(String content,int  commentId) {
        // Empty text is rejected locally and the button is enabled again here, because no request
        // callback will run on this path.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入评论内容");
            sendCom.setEnabled(true);
            return;
        }
        // Sends the product id from the intent (-1 if missing), the current productType and the
        // text, with the request tagged with this activity.
        OkGo.post("http://api.service.example/product/createProductComments" + Utils.appendURL(CommentActivity.this))
                .tag(this)
                .params("productId", getIntent().getIntExtra("productId", -1))
                .params("productType", productType)
                .params("comment", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        // Only status 1 counts as accepted; then page 1 is reloaded without adding
                        // a header, the keyboard is hidden and the input is cleared.
                        if (StatusUtils.getStatus(body) == 1) {
                            Toast.makeText(CommentActivity.this, "提交成功,等待审核", Toast.LENGTH_SHORT).show();
                            //重新请求数据
                            getData(false);
                            //关闭键盘，clean
                            downSoftInput();
                            comEd.setText("");
                            sendCom.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        sendCom.setEnabled(true);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // onAfter runs after onSuccess or onError, so it also covers a response
                        // whose status is not 1, which onSuccess leaves alone.
                        super.onAfter(s, e);
                        sendCom.setEnabled(true);
                    }
                });
    }

    /**
     * Fetched again on each downSoftInput call.
     */
    private InputMethodManager imm;


    /**
     * Hides the keyboard for the whole window through the decor view's token, whichever field has
     * focus; nothing happens if the service lookup returns null.
     */
    private void downSoftInput() {
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void initView(View view) {
        // $ looks up ids in the activity layout. The header's views are found later in getHeadView
        // because they live in a separately inflated layout.
        back = $(R.id.back);
        comEd = $(R.id.comEd);
        sendCom = $(R.id.sendCom);
        replayCom = $(R.id.replayCom);
        yPl = $(R.id.ypl);
        nPl = $(R.id.npl);
        bottomV = $(R.id.bottomV);
        avi = $(R.id.avi);
        refreshLayout = $(R.id.srl);
        listView = $(R.id.lv);
    }

    @Override
    public void setListener() {
        // Both clicks go to widgetClick; the reply button gets its own listener in replayCom.
        back.setOnClickListener(this);
        sendCom.setOnClickListener(this);
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        // Layout that holds every view looked up in initView.
        return R.layout.activity_comment;
    }

    @Override
    public View bindView() {
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state that doBusiness set up.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void doBusiness(Context mContext) {
        productType = getIntent().getIntExtra("productType", 1);
        NewAndroid.assistActivity(this, CommentActivity.this);
        // Transparent status bar with dark status icons.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        // When offline this only shows a warning; the requests below still run.
        if (NetUtils.isNetworkConnected(CommentActivity.this)) {
        } else {
            showToast("无网络连接，请检查网络");
        }

        // Pull-down is off and pull-up is on, so the list grows page by page and is otherwise
        // reloaded only by getData calls after posting, replying or deleting.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setHeaderView(new SimpleRefreshView(this));
        refreshLayout.setFooterView(new SimpleLoadView(this));
        refreshLayout.setBottomView(new SimpleBottomView(this));

        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // The next page is requested 2000 ms after the pull; the footer stays in its
                // loading state until getMoreData's callback calls onLoadMoreComplete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        //获取更多数据
                        getMoreData();
                    }
                }, 2000);
            }
        });
        //获取数据
        getData(true);


    }

    /**
     * 获取更多的评论
     */
    private void getMoreData() {
        // Requests page PAGE with 20 comments per page, skipping the cache.
        OkGo.post("http://api.service.example/article/getComments" + Utils.appendURL(CommentActivity.this))
                .tag(this)
                .params("type", productType)
                .params("resId", getIntent().getIntExtra("productId", -1))
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        oldPage = PAGE;
                        // Called on success and in onError as well, so the footer leaves its
                        // loading state whether or not the page parses.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(body);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    private void jsonData(String body) {


                        if (StatusUtils.getStatus(body) == 1) {
                            try {
                                JSONObject obj = new JSONObject(body);
                                JSONArray jsonArray = obj.getJSONObject("result").getJSONArray("comments");
                                // An empty page ends paging: the footer switches to no-more, and
                                // because oldPage was just set to PAGE, PAGE keeps its value.
                                if (jsonArray.length() == 0) {
                                    showToast("已经是全部了");
                                    refreshLayout.showNoMore(true);
                                    PAGE = oldPage;
                                } else if (clist != null && adapter != null) {
                                    PAGE++;

                                    Type type = new TypeToken<ArrayList<CommentBean>>() {
                                    }.getType();
                                    ArrayList<CommentBean> arrayList = new ArrayList<>();
                                    // Gson turns the array into CommentBean objects, replacing the
                                    // empty list created on the line before.
                                    arrayList = new Gson().fromJson(jsonArray.toString(), type);

                                    clist.addAll(arrayList);

                                    // The list view's click listener holds this same list object,
                                    // so appended rows are reached with the same
                                    // position-minus-one mapping.
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * 获取评论数据
     *
     * @param isHeadview 是否添加头部
     */
    private void getData(final boolean isHeadview) {
        // Loads page 1 with 20 comments and no cache. isHeadview is true only on the first call
        // from doBusiness; later calls pass false so the header is not added twice.
        OkGo.post("http://api.service.example/article/getComments" + Utils.appendURL(CommentActivity.this))
                .tag(this)
                .params("type", 2)
                .params("resId", getIntent().getIntExtra("productId", -1))
                .params("pageNo", 1)
                .params("pageSize", 20)
                .params("type", productType)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        jsonData(body);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        avi.hide();
                    }

                    private void jsonData(String body) {

                        if (StatusUtils.getStatus(body) == 1) {

                            try {
                                JSONObject obj = new JSONObject(body);
                                Type type = new TypeToken<ArrayList<CommentBean>>() {
                                }.getType();
                                // Replaces the field, which drops any pages appended by
                                // getMoreData, and PAGE goes back to 2 so the next pull-up asks
                                // for page 2.
                                clist = new Gson().fromJson(obj.getJSONObject("result").getJSONArray("comments").toString(), type);
                                PAGE = 2;

                                showUi(clist, isHeadview);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                avi.hide();
                            }
                        } else if (StatusUtils.getCode(body) == 300) {
                            startAcAndEnd(LoginActivity.class);
                            SPUtils.put(MyApplication.getContext(), "isLogin", false);
                        } else {
                            avi.hide();
                        }
                    }
                });

    }

    /**
     * 显示ui
     */
    private void showUi(final ArrayList<CommentBean> clist, boolean isHeadview) {
        avi.hide();
        // With no comments the list gets no new adapter and no click listener, and the empty-state
        // view is shown instead.
        if (clist.size() > 0) {
            yPl.setVisibility(View.VISIBLE);
            nPl.setVisibility(View.GONE);
            // A new adapter is built on every reload rather than updating the old one; getMoreData
            // later appends into the list passed in here.
            adapter = new CommentAdapter(CommentActivity.this, clist);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //点击头部时不处理
                    if (i < 1) {
                        return;
                    }
                    //显示弹框，位置需减去头部
                    showDialog(clist.get(i - 1));
                }
            });
        } else {
            yPl.setVisibility(View.GONE);
            nPl.setVisibility(View.VISIBLE);
        }

        // The header is added only on the first load, and getHeadView itself requests the featured
        // comments; later reloads refresh them only when the header's RecyclerView exists.
        if (isHeadview) {
            listView.addHeaderView(getHeadView());
        } else if (rv != null) {
            getWonderfuCom();
        }

    }

    /**
     * 获取头部
     */
    private View getHeadView() {
        // Fills the header from the intent extras photo, name, proIntro, tag and num.
        View headview = LayoutInflater.from(CommentActivity.this).inflate(R.layout.item_pl_headview, null);
        topImg = (ImageView) headview.findViewById(R.id.plTopImg);
        // Glide is given the application context, so the load is not tied to this activity's
        // lifecycle; a failed load shows book_def.
        Glide.with(MyApplication.getContext()).load(getIntent().getStringExtra("photo")).error(R.drawable.book_def).into(topImg);
        topName = (TextView) headview.findViewById(R.id.bookName);
        topName.setText(getIntent().getStringExtra("name"));
        topIntro = (TextView) headview.findViewById(R.id.proIntro);
        topIntro.setText(getIntent().getStringExtra("proIntro"));
        topTag = (TextView) headview.findViewById(R.id.proTag);
        topTag.setText(getIntent().getStringExtra("tag"));
        topNum = (TextView) headview.findViewById(R.id.proNum);
        // num is an int extra that defaults to 0 and is turned into text by string concatenation.
        topNum.setText(getIntent().getIntExtra("num", 0) + "");
        // Must be set before getWonderfuCom runs, because its callback writes into rv.
        rv = (RecyclerView) headview.findViewById(R.id.comRv);

        //加载精彩评论
        getWonderfuCom();
        return headview;
    }

    /**
     * 获取精彩评论
     */
    private void getWonderfuCom() {
        // Fetches up to 20 featured comments for the same type and product id, skipping the cache.
        OkGo.post("http://api.service.example/article/getWonderfulComments" + Utils.appendURL(CommentActivity.this))
                .tag(this)
                .params("type", productType)
                .params("resId", getIntent().getIntExtra("productId", -1))
                .params("pageNo", 1)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        jsonData(body);

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                    }

                    private void jsonData(String body) {

                        if (StatusUtils.getStatus(body) == 1) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(body);
                                Type type = new TypeToken<ArrayList<CommentBean>>() {
                                }.getType();
                                // Each response replaces wClist and builds a new vertical layout
                                // manager and adapter for rv.
                                wClist = new ArrayList<>();
                                wClist = new Gson().fromJson(obj.getJSONObject("result").getJSONArray("comments").toString(), type);

                                LinearLayoutManager layoutManager = new LinearLayoutManager(CommentActivity.this);
                                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                rv.setLayoutManager(layoutManager);
                                CommentRvAdapter commentRvAdapter = new CommentRvAdapter(CommentActivity.this, wClist);
                                rv.setAdapter(commentRvAdapter);

                                commentRvAdapter.setOnItemClickListener(new CommentRvAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {

                                        // The position is used as given, without the header offset
                                        // that the main list applies.
                                        showDialog(wClist.get(position));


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
     * 显示弹框
     */
    private void showDialog(final CommentBean cb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
        View v = LayoutInflater.from(CommentActivity.this).inflate(R.layout.dialog_com, null);
        builder.setView(v);

        LinearLayout report = (LinearLayout) v.findViewById(R.id.replay);
        LinearLayout copyTx = (LinearLayout) v.findViewById(R.id.copy);
        LinearLayout delCom = (LinearLayout) v.findViewById(R.id.deleteCom);

        // An isSelf value of 0 hides the delete action; any other value leaves it visible.
        if (cb.getIsSelf() == 0) {//不是自己的评论，隐藏删除按钮
            delCom.setVisibility(View.GONE);
        }
        // Stored in the field so the three handlers below can dismiss it.
        dialog = builder.create();
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the author name for the hint and the comment id that the reply will
                // target.
                replayCom(cb.getUserName(), cb.getCommentsId());
                dialog.dismiss();
            }
        });
        copyTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //复制数据到剪贴板
                copyTx(cb.getComment());
                dialog.dismiss();
            }
        });
        delCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog is dismissed before toDeleteCom replaces the dialog field with the
                // confirmation dialog.
                dialog.dismiss();
                //删除评论
                toDeleteCom(cb);
            }
        });

        dialog.show();
        dialog.show();


    }

    /**
     * Asks for confirmation before deleting. Both buttons dismiss through the dialog field, which
     * holds this confirmation dialog by the time they can be clicked.
     */
    private void toDeleteCom(final CommentBean cb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
        View v = LayoutInflater.from(CommentActivity.this).inflate(R.layout.dialog_del_layout, null);
        builder.setView(v);

        Button cancel = (Button) v.findViewById(R.id.quxiao);
        Button sure = (Button) v.findViewById(R.id.queding);
        TextView popTitle = (TextView)v.findViewById(R.id.popTitle);
        popTitle.setText("是否删除当前评论");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The delete request is sent only after confirmation.
                deleteCom(cb);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void deleteCom(CommentBean commentBean) {
        // Deletes by comment id; on status 1 the list reloads and the input box goes back to send
        // mode, ending any pending reply.
        OkGo.post("http://api.service.example/product/delComment" + Utils.appendURL(CommentActivity.this))
                .tag(this)
                .params("id", commentBean.getCommentsId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        if (StatusUtils.getStatus(body) == 1) {
                            showToast("删除成功");
                            getData(false);
                            //关闭键盘，clean
                            downSoftInput();
                            comEd.setText("");
                            comEd.setHint("");
                            replayCom.setVisibility(View.GONE);
                            sendCom.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * 复制剪贴板
     */
    private void copyTx(String str) {
        // android.content.ClipboardManager.setText stores the comment as plain text.
        ClipboardManager clipboard = (ClipboardManager) CommentActivity.this.getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(str);
    }

    /**
     * 回复
     */
    private void replayCom(String username, final int i) {
        // Switches the input into reply mode: the hint names the author and the reply button takes
        // the place of send.
        comEd.setHint("回复" + username + ":");
        replayCom.setVisibility(View.VISIBLE);
        sendCom.setVisibility(View.GONE);
        // Each call replaces the listener, so the comment id captured by the last call is the one
        // replied to.
        replayCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repalyCom(comEd.getText().toString(), i);
            }
        });


    }

    /**
     * 回复评论
     */
    private void repalyCom(String com, int commentsId) {
        // Empty input is rejected before any request, and reply mode stays active.
        if (TextUtils.isEmpty(com)) {
            showToast("请输入评论内容");
            return;
        }
        // Unlike sendComContent, no productType is sent; isreply 1 and commentId mark the post as
        // a reply to that comment.
        OkGo.post("http://api.service.example/product/createProductComments" + Utils.appendURL(CommentActivity.this))
                .tag(this)
                .params("productId", getIntent().getIntExtra("productId", -1))
                .params("comment", com)
                .params("isreply", 1)
                .params("commentId", commentsId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {

                        // On status 1 the list reloads and the box returns to send mode; on any
                        // other status or an error, reply mode and the typed text remain.
                        if (StatusUtils.getStatus(body) == 1) {
                            showToast("提交成功,等待审核");
                            //重新请求数据
                            getData(false);
                            //关闭键盘，clean
                            downSoftInput();
                            comEd.setText("");
                            comEd.setHint("");
                            //发布成功
                            replayCom.setVisibility(View.GONE);
                            sendCom.setVisibility(View.VISIBLE);
                        }

                    }
                });

    }
}
