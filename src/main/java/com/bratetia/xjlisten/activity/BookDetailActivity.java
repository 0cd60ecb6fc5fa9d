/*
 * Shows one shop item and lets the user either redeem it with points or go and earn more.
 * doBusiness reads the item id and the caller's point count from the Intent, and getBookDetail
 * fetches the item into mdb. showUi then fills the views and asks getMyCre for the current
 * balance. The label txdxs works as shared state: showUi and the balance callback both rewrite it
 * by comparing myPoints with the item's credits, and widgetClick picks its action by matching that
 * exact label text.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.MarketDetailBean;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BaseActivity {
    private ImageView back;
    private LinearLayout toExBook;
    private TextView marketPrice;
    private ImageView img;
    private TextView name;
    private TextView points;
    private TextView price;
    private WebView wb;
    /**
     * Item from the last detail reply; it stays null until getBookDetail succeeds and is read by
     * widgetClick to build the redeem Intent.
     */
    private MarketDetailBean mdb;
    /**
     * Balance from the purse reply, copied into myPoints.
     */
    private int poTotal;
    /**
     * Starts as the jf extra (default -1) and is replaced by the purse balance when that reply
     * arrives.
     */
    private int myPoints;
    private TextView txdxs;

    @Override
    public int bindLayout() {
        return R.layout.activity_book_detail;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(final View view) {
        back = $(R.id.back);
        toExBook = $(R.id.toExC);
        img = $(R.id.bImage);
        name = $(R.id.bName);
        points = $(R.id.bPoints);
        price = $(R.id.bPrice);
        wb = $(R.id.mWeb);
        marketPrice = $(R.id.marketPrice);
        txdxs = $(R.id.txdxss);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.toExC://赚取积分或兑换
                // The label text decides the branch, so it must match the strings set in showUi
                // and getMyCre exactly; any other text makes the tap do nothing.
                if (txdxs.getText().toString().equals("积分不足，赚取更多积分>>")) {
                    startActivity(MyTaskActivity.class);
                } else if (txdxs.getText().toString().equals("积分兑换")) {
                    // Passes the item's credits, price, image, name, market id and type on to
                    // ExBookActivity.
                    Intent intent = new Intent(this, ExBookActivity.class);
                    intent.putExtra("credits", mdb.getCredits());
                    intent.putExtra("price", mdb.getPrice());
                    intent.putExtra("img", mdb.getImg());
                    intent.putExtra("name", mdb.getName());
                    intent.putExtra("markId", mdb.getMarketId());
                    intent.putExtra("type", mdb.getType());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        toExBook.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true)
                .init();
        // With no jf extra, myPoints is -1, so an item worth 0 or more credits shows the earn-more
        // label until the balance request replies.
        myPoints = getIntent().getIntExtra("jf", -1);
        // A missing connection only shows a toast; the detail request below is still sent.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        int id = getIntent().getIntExtra("id", -1);
        // -1 is the default when the id extra is absent; in that case the screen closes after a
        // toast.
        if (id == -1) {
            Toast.makeText(this, "此商品没有详细介绍", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            getBookDetail(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    //加载自己的积分
    private void getMyCre() {
        // The balance request carries no params; Utils.appendURL supplies the query suffix.
        PostRequest postRequest = OkGo.<String>post("http://app.audio-service.example/user/userPurse" + Utils.appendURL(this))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String json) {
                // Only status 1 updates the balance; any other status, or an error, leaves
                // myPoints and the label as they were.
                if (StatusUtils.getStatus(json) == 1) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        poTotal = jo.getJSONObject("result").getInt("userPoints");
                        myPoints = poTotal;
                        if (mdb != null) {
                            // Example: credits 500 and userPoints 300 gives 300 < 500, so the
                            // earn-more label is shown; userPoints 500 gives the redeem label,
                            // because equal points are enough.
                            if (myPoints < mdb.getCredits()) {
                                txdxs.setText("积分不足，赚取更多积分>>");
                            } else {
                                txdxs.setText("积分兑换");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void getBookDetail(int id) {
        PostRequest postRequest = OkGo.<String>post("http://app.audio-service.example/getMarketInfo" + Utils.appendURL(this))
                .tag(this)
                .params("id", id)
                .cacheMode(CacheMode.NO_CACHE);

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String json) {
                if (StatusUtils.getStatus(json) == 1) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        // The item sits at result.market; a missing key throws JSONException,
                        // which leaves mdb and the views unchanged.
                        JSONObject jsonObject = jo.getJSONObject("result").getJSONObject("market");
                        mdb = GsonUtils.parseJsonWithGson(jsonObject.toString(), MarketDetailBean.class);
                        showUi(mdb);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Code 300 sets isLogin to false and opens LoginActivity through
                    // startAcAndEnd; other failures show nothing.
                    if (StatusUtils.getCode(json) == 300) {
                        SPUtils.put(MyApplication.getContext(), "isLogin", false);
                        startAcAndEnd(LoginActivity.class);
                    }
                }
            }
        });
    }

    /**
     * getMyCre starts first but answers later, so the label set at the end of this method uses the
     * Intent balance and is overwritten when the purse reply comes back.
     */
    private void showUi(MarketDetailBean mdb) {
        getMyCre();
        name.setText(mdb.getName());
        points.setText(mdb.getCredits() + "");
        // A price of 0 shows no cash part; otherwise the price is shown as an extra amount, so 12
        // gives "+12元".
        if (mdb.getPrice() != 0) {
            price.setText("+" + mdb.getPrice() + "元");
        } else {
            price.setText("");
        }
        if (mdb.getMarketPrice() == 0) {
            marketPrice.setText("");
        } else {
            marketPrice.setText("市场价  ￥" + mdb.getMarketPrice() + "元");
        }

        // The item description is rendered as HTML text in UTF-8 with no base URL.
        wb.loadDataWithBaseURL(null, mdb.getDes(), "text/html", "utf-8", null);
        WebSettings webSettings = wb.getSettings();
        // JavaScript stays off and network images are allowed, so the description renders as
        // static HTML that can still show remote pictures.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setBlockNetworkImage(false);
        wb.setWebChromeClient(new WebChromeClient());
        wb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // 不打开页面内的链接
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Measuring with UNSPECIFIED width and height sets no limit, so the view measures
                // against its loaded content.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                //重新测量
                wb.measure(w, h);
            }

        });
        // Glide loads with the application context and falls back to book_def when the image
        // fails.
        Glide.with(MyApplication.getContext()).load(mdb.getImg()).error(R.drawable.book_def).into(img);

        if (myPoints < mdb.getCredits()) {
            txdxs.setText("积分不足，赚取更多积分>>");
        } else {
            txdxs.setText("积分兑换");
        }
    }


}
