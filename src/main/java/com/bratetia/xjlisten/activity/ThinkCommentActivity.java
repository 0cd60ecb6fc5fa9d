/*
 * Shows one product think as a list header with its comments below it. From this screen the user
 * can comment on the think, reply to a comment, copy a comment, delete their own comment, or
 * toggle a like on the header. The think id comes from the launching intent's "id" extra (-1 if
 * absent), and every request sends it. doBusiness starts the first fetch through getData and
 * jsonData. After a successful send or delete, refresh re-fetches everything and swaps the header,
 * while pull-up paging in loadMore appends to the shared plist and advances PAGE. The input box
 * switches between plain-send mode (sendCom shown) and reply mode (replayCom shown), and every
 * success path returns it to plain-send mode.
 */
package com.bratetia.xjlisten.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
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
import com.bratetia.xjlisten.adapter.ThinkCommentAdapter;
import com.bratetia.xjlisten.mode.ThinkCommentMode;
import com.bratetia.xjlisten.mode.ThinksMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NewAndroid;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//想法评论
public class ThinkCommentActivity extends BaseActivity {

    private ImageView back;
    private AVLoadingIndicatorView avi;
    private ImageView bottomV;
    private EditText comEd;
    private TextView sendCom,replayCom;
    SimpleRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Next page number that loadMore requests. It starts at 2 and refresh resets it to 2, so the
     * first pull-up asks for page 2 and, once a non-empty page arrives, the next asks for page 3.
     */
    public int PAGE=2;
    /**
     * Page number saved just before a loadMore request and written back to PAGE when that page
     * comes back empty.
     */
    int oldPage = 0;
    /**
     * Comment list shared by showUi's item-click handler and loadMore. The first load and refresh
     * replace it, while loadMore appends to it in place so the click positions stay in step with
     * the rows.
     */
    ArrayList<ThinkCommentMode> plist;
    /**
     * Holds whichever dialog was shown last. The action sheet and the delete confirmation both
     * store themselves here, and their buttons dismiss through this field.
     */
    private AlertDialog dialog;
    private ThinkCommentAdapter  adapter;
    /**
     * Header currently attached to listView, kept so refresh can remove it before adding the
     * rebuilt one.
     */
    private View headView;
    /**
     * Like state of the shown header: isDz is 0 or 1, and snum is the displayed count. getHeadView
     * seeds both from the server data, and the like button flips them locally.
     */
    private int isDz;
    private  int snum;
    private InputMethodManager imm;
    /**
     * Hides the soft keyboard using the decor view's window token; called before leaving and after
     * a successful send, reply or delete.
     */
    private void downSoftInput() {
        imm = ((InputMethodManager) (this.getSystemService(Context.INPUT_METHOD_SERVICE)));
        if (imm != null) {
            imm.hideSoftInputFromWindow(ThinkCommentActivity.this.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }
    @Override
    public int bindLayout() {
        return R.layout.activity_think_comment;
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
        back= (ImageView) $(R.id.back);
        avi= (AVLoadingIndicatorView) $(R.id.avi);
        bottomV= (ImageView) $(R.id.bottomV);
        comEd= (EditText) $(R.id.comEd);
        sendCom= (TextView) $(R.id.sendCom);
        replayCom= (TextView) $(R.id.replayCom);
        refreshLayout= (SimpleRefreshLayout) $(R.id.srl);
        listView= (ListView) $(R.id.comLv);

    }
    @Override
    public void widgetClick(View v) {
        // Only back and sendCom are routed here; replayCom gets its own listener in replayComment.
        switch (v.getId()){
            case R.id.back:
                downSoftInput();
                finish();
                break;
            case R.id.sendCom:
                // Disabled before the request to block double sending. sendComContent re-enables
                // it on empty input, and the request callbacks re-enable it once the request ends.
                sendCom.setEnabled(false);
                String s=comEd.getText().toString();
               sendComContent(s,0);
                break;
        }
    }
    //发送评论
    private void sendComContent(String pName, int pid) {
        if (TextUtils.isEmpty(pName)){
            showToast("请输入评论内容");
            sendCom.setEnabled(true);
        }else {
            int id=getIntent().getIntExtra("id",-1);
            PostRequest post = OkGo.post("http://app.service.example/product/addProductThinkCommon" + Utils.appendURL(ThinkCommentActivity.this)).tag(this);
            post.params("productThinkId",id)
                    .params("comment",pName)
                    .params("isReplay",0);
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                        int status = StatusUtils.getStatus(body);
                        // Only status 1 clears the box and reloads the list; any other status
                        // keeps the typed text so it can be sent again.
                        if (status == 1) {
                            Toast.makeText(ThinkCommentActivity.this, "提交成功,等待审核", Toast.LENGTH_SHORT).show();
                            downSoftInput();
                            comEd.setText("");
                            refresh();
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
                    super.onAfter(s, e);
                    sendCom.setEnabled(true);
                }
            });
        }

    }
    /**
     * Re-fetches the think and its comments without paging parameters, replaces plist and resets
     * PAGE to 2. It then calls showUi with false, so the old header is swapped out rather than
     * stacked.
     */
    private void refresh() {
        int id=getIntent().getIntExtra("id",-1);
        PostRequest po = OkGo.post("http://app.service.example/product/getProductThink"+Utils.appendURL(ThinkCommentActivity.this)).tag(this);
        po.params("id",id);
        po.execute(new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                int status = StatusUtils.getStatus(body);
                if (status == 1) {
                    try {
                        JSONObject job=new JSONObject(body);
                        JSONObject result = job.getJSONObject("result");
                        JSONObject think = result.getJSONObject("think");
                        ThinksMode mode= GsonUtils.parseJsonWithGson(think.toString(),ThinksMode.class);
                        JSONArray jsonArray = job.getJSONObject("result").getJSONArray("proudctThinkComments");
                        Type type = new TypeToken<ArrayList<ThinkCommentMode>>() {
                        }.getType();
                        plist= new Gson().fromJson(jsonArray.toString(), type);
                        PAGE=2;
                        showUi(mode,plist,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void setListener() {
        back.setOnClickListener(this);
        sendCom.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        NewAndroid.assistActivity(this,this);
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true) //状态栏深色字体
                .init();
        int id=getIntent().getIntExtra("id",-1);
        // Only pull-up paging is enabled and pull-down refresh is switched off; full reloads
        // happen through refresh after a send or delete instead.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);
        SimpleRefreshView header = new SimpleRefreshView(this);
        refreshLayout.setHeaderView(header);
        // 设置footer View
        SimpleLoadView footer = new SimpleLoadView(this);
        refreshLayout.setFooterView(footer);
        // 设置bottom View
        SimpleBottomView bottomView = new SimpleBottomView(this);
        refreshLayout.setBottomView(bottomView);
        // 设置刷新与加载更多监听
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Waits two seconds on the main thread before loadMore, which completes the footer
                // animation when its request returns.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 2000);
            }
        });
        // First load. It ends in jsonData, which adds the header without removing any.
        getData(id);

    }
    /**
     * Fetches the think and its first comments for the given id and hands a successful body to
     * jsonData; only onSuccess is handled.
     */
    private void getData(int id) {
        PostRequest po = OkGo.post("http://app.service.example/product/getProductThink"+Utils.appendURL(ThinkCommentActivity.this)).tag(this);
        po.params("id",id);
        po.execute(new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                jsonData(body);
            }
        });
    }
    /**
     * For status 1, result.think becomes the header model and the comment array becomes plist,
     * then showUi with true attaches the first header. Other statuses and JSON errors leave the
     * screen unchanged.
     */
    private void jsonData(String body) {
        int status = StatusUtils.getStatus(body);
        if (status == 1) {
            try {
                JSONObject job=new JSONObject(body);
                JSONObject result = job.getJSONObject("result");
                JSONObject think = result.getJSONObject("think");
                ThinksMode mode= GsonUtils.parseJsonWithGson(think.toString(),ThinksMode.class);
                JSONArray jsonArray = job.getJSONObject("result").getJSONArray("proudctThinkComments");
                Type type = new TypeToken<ArrayList<ThinkCommentMode>>() {
                }.getType();
                plist= new Gson().fromJson(jsonArray.toString(), type);
               showUi(mode,plist,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Hides the loader, builds a fresh header and a new adapter over the given list, and attaches
     * both. With type true the header is simply added, as on the first load or when loadMore finds
     * plist null. With false the previous headView is removed first, so refresh does not stack
     * headers. The click listener is replaced on each call and captures the list passed in.
     */
    private void showUi(ThinksMode mode, ArrayList<ThinkCommentMode> plist, boolean type) {
        avi.hide();
        // The header's comment count is the list size at this moment, for example 20 after a
        // 20-item load.
        View head = getHeadView(mode,plist.size());
         adapter = new ThinkCommentAdapter(ThinkCommentActivity.this, plist);
        listView.setAdapter(adapter);
        if (type){
            listView.addHeaderView(head);
        } else {
            if (headView != null) {
                listView.removeHeaderView(headView);
            }
            listView.addHeaderView(head);
        }
        headView = head;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一项是头部视图，不对应任何评论
                if (position < 1 || position - 1 >= plist.size()) {
                    return;
                }
                showDialog(plist.get(position-1));
            }
        });
    }
    /**
     * Opens the action sheet for one comment, offering reply, copy and delete, with delete hidden
     * when getIsSelf() is 0.
     */
    private void showDialog(ThinkCommentMode mo) {
        final AlertDialog.Builder builder= new AlertDialog.Builder(ThinkCommentActivity.this);
        View view = LayoutInflater.from(ThinkCommentActivity.this).inflate(R.layout.dialog_com, null);
        builder.setView(view);
        LinearLayout replay = (LinearLayout) view.findViewById(R.id.replay);
        LinearLayout copy = (LinearLayout) view.findViewById(R.id.copy);
        LinearLayout deleteCom = (LinearLayout) view.findViewById(R.id.deleteCom);
        if (mo.getIsSelf()==0){
            deleteCom.setVisibility(View.GONE);
        }
        //回复评论
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayComment(mo.getUserName(),mo.getThinkCommonId());
                dialog.dismiss();
            }
        });
        //复制评论内容
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTx(mo.getComment());
                dialog.dismiss();
            }
        });
        //删除自己的评论
        deleteCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss must come before toDeleteCom, which stores its confirmation dialog in
                // the same field; in the other order this call would close the new confirmation
                // instead of the action sheet.
                dialog.dismiss();
                toDeleteCom(mo);
            }
        });
        dialog = builder.create();
        dialog.show();
        dialog.show();
    }
    /**
     * Asks for confirmation before deleting. Cancel only closes the dialog; confirm closes it and
     * passes the same comment to deleteCom.
     */
    private void toDeleteCom(ThinkCommentMode mo) {
        AlertDialog.Builder builder= new AlertDialog.Builder(ThinkCommentActivity.this);
        View view = LayoutInflater.from(ThinkCommentActivity.this).inflate(R.layout.dialog_del_layout, null);
        builder.setView(view);
        Button quxiao = (Button) view.findViewById(R.id.quxiao);
        Button queding = (Button) view.findViewById(R.id.queding);
        TextView popTitle = (TextView) view.findViewById(R.id.popTitle);
        popTitle.setText("是否删除当前评论");
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteCom(mo);
            }
        });
        dialog = builder.create();
        dialog.show();
    }
    /**
     * Deletes the comment by its thinkCommonId. On status 1 it reloads the list and resets the
     * input box to plain-send mode, so a reply that was in progress is dropped.
     */
    private void deleteCom(ThinkCommentMode mo) {
        PostRequest po = OkGo.post("http://app.service.example/productThink/delComment" +Utils.appendURL(this)).tag(this);
        po.params("id",mo.getThinkCommonId());
        po.execute(new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                int status=StatusUtils.getStatus(body);
                if (status==1){
                    showToast("删除成功");
                    refresh();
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
     * Puts the comment text on the system clipboard through the text-only ClipboardManager.setText
     * call; no toast is shown.
     */
    private void copyTx(String content) {
        //获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);
    }
    /**
     * Switches the input box to reply mode: the hint shows the user name, replayCom replaces
     * sendCom, and a new click listener captures thinkCommonId. Picking another comment replaces
     * that listener, so the reply goes to the latest comment picked, and any typed text is kept.
     */
    private void replayComment(String userName, int thinkCommonId) {
        comEd.setHint("回复"+userName+":");
        replayCom.setVisibility(View.VISIBLE);
        sendCom.setVisibility(View.GONE);
        replayCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s=comEd.getText().toString();
                repalyCom(s,thinkCommonId);
            }
        });
    }
    /**
     * Posts a reply with isReplay 1 and pCommentId set to the target comment, under the same think
     * id. Empty text only shows a toast. On status 1 it reloads, hides the keyboard and returns
     * the box to plain-send mode.
     */
    private void repalyCom(String s, int thinkCommonId) {
        if (TextUtils.isEmpty(s)){
            showToast("请输入评论内容");
        }else {
            int id=getIntent().getIntExtra("id",-1);
            PostRequest post = OkGo.post("http://app.service.example/product/addProductThinkCommon" + Utils.appendURL(this)).tag(this);
            post.params("productThinkId",id)
                    .params("comment",s).params("isReplay",1)
                    .params("pCommentId",thinkCommonId);
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    int status = StatusUtils.getStatus(body);
                    if (status == 1) {
                        showToast("提交成功,等待审核");
                        refresh();
                        downSoftInput();
                        comEd.setText("");
                        comEd.setHint("");
                        replayCom.setVisibility(View.GONE);
                        sendCom.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    /**
     * Builds a new header for the think with its avatar (a default image on load error), name,
     * formatted date, like count, text and the comment-count label from size. It also seeds isDz
     * and snum and wires the like and write-comment buttons.
     */
    private View getHeadView(ThinksMode mode,int size) {
        View head = LayoutInflater.from(this).inflate(R.layout.head_jd_think, null);
        CircleImageView cImg= (CircleImageView) head.findViewById(R.id.cImg);
        final TextView cName= (TextView) head.findViewById(R.id.cName);
        TextView cTime= (TextView) head.findViewById(R.id.cTime);
        final ImageView cdzImg= (ImageView) head.findViewById(R.id.cdzImg);
        final  TextView cNum= (TextView) head.findViewById(R.id.cNum);
        LinearLayout xfpl= (LinearLayout) head.findViewById(R.id.xfpl);
        TextView cContent= (TextView) head.findViewById(R.id.cContent);
        TextView tnum= (TextView) head.findViewById(R.id.tnum);
        LinearLayout dzClick= (LinearLayout) head.findViewById(R.id.dzClick);
        tnum.setText("共"+size+"条评论");
        Glide.with(MyApplication.getContext()).load(mode.getHeadPicture()).error(R.drawable.head_defeaut).into(cImg);
        cName.setText(mode.getUserName());
        cTime.setText(Utils.getNowStrDate(mode.getCreateDate()));
        cNum.setText(mode.getSupportNum()+"");
        cContent.setText(mode.getComment());
        // isSupport 0 draws the unliked icon with a gray count; any other value counts as liked
        // and uses the main color.
        int isS = mode.getIsSupport();
        if (isS == 0) {
            cdzImg.setImageResource(R.drawable.dz1);
            cNum.setTextColor(getResources().getColor(R.color.txt_gray6));
        } else {
            cdzImg.setImageResource(R.drawable.dz2);
            cNum.setTextColor(getResources().getColor(R.color.mainColor));
        }
        isDz = mode.getIsSupport();
         snum = mode.getSupportNum();
        // The toggle only changes the display and the two fields; no request is sent here. With
        // supportNum 5 and isSupport 0, one tap shows 6 highlighted, and a second tap shows 5 in
        // gray again.
        dzClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDz == 0) {
                    cdzImg.setImageResource(R.drawable.dz2);
                    cNum.setTextColor(getResources().getColor(R.color.mainColor));
                    cNum.setText(snum + 1 + "");
                    snum++;
                    isDz=1;
                } else {
                    cdzImg.setImageResource(R.drawable.dz1);
                    cNum.setTextColor(getResources().getColor(R.color.txt_gray6));
                    cNum.setText(snum - 1 + "");
                    snum--;
                    isDz=0;
                }

            }
        });
        // Leaves reply mode by clearing the text and hint and showing sendCom again, so the next
        // send is a top-level comment.
        xfpl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comEd.setText("");
                comEd.setHint("");
                replayCom.setVisibility(View.GONE);
                sendCom.setVisibility(View.VISIBLE);
            }
        });
        return head;
    }
    /**
     * Requests page PAGE of 20 comments for the same think. The footer is completed before the
     * status check, so it stops on any response. An empty page marks no more data; a non-empty
     * page advances PAGE and appends to plist, or builds the whole screen if no list exists yet.
     * For example, with PAGE 2, a full page makes PAGE 3 and grows plist from 20 to 40.
     */
    private void loadMore() {
        int id=getIntent().getIntExtra("id",-1);
        oldPage = PAGE;
        PostRequest po = OkGo.post("http://app.service.example/product/getProductThink"+Utils.appendURL(this)).tag(this);
        po.params("id",id)
            .params("pageNo",PAGE)
            .params("pageSize",20);
        po.execute(new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                refreshLayout.onLoadMoreComplete();
                int status = StatusUtils.getStatus(body);
                if (status == 1) {
                    try {
                        JSONObject job=new JSONObject(body);
                        JSONObject result = job.getJSONObject("result");
                        JSONObject think = result.getJSONObject("think");
                        ThinksMode mode= GsonUtils.parseJsonWithGson(think.toString(),ThinksMode.class);
                        JSONArray jsonArray = job.getJSONObject("result").getJSONArray("proudctThinkComments");
                        if (jsonArray.length() == 0) {
                            showToast("已经是全部了");
                            refreshLayout.showNoMore(true);
                            // PAGE was not advanced on this path, so restoring oldPage keeps the
                            // next pull-up asking for the same page.
                            PAGE=oldPage;
                            return;
                        }else {
                            PAGE++;
                            Type type = new TypeToken<ArrayList<ThinkCommentMode>>() {
                            }.getType();
                            ArrayList<ThinkCommentMode> pLis = new Gson().fromJson(jsonArray.toString(), type);
                            // plist is null only if no earlier load succeeded; in that case this
                            // page becomes the list and the header is built here.
                            if (plist == null) {
                                plist = pLis;
                                showUi(mode, plist, true);
                            } else {
                                // Appending in place keeps the click listener, which captured this
                                // same list object, aligned with the new rows.
                                plist.addAll(pLis);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                refreshLayout.onLoadMoreComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status-bar setup made in doBusiness.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
