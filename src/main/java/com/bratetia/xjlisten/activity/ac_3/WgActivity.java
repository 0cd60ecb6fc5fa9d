/*
 * Loads an article's title and HTML body from the search/getAudioPlayArticle endpoint and shows
 * them in an X5 web view. doBusiness reads type, resId and productId from the intent, and init
 * picks which id to send. A successful reply passes through jsonData into showUi, which fills both
 * title views, renders the HTML, hides the loading indicator and reveals the content container.
 * The BaseActivity hooks bind the layout, find the views and attach the back listener.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WgActivity extends BaseActivity {
    ImageView back;
    X5WebView web;
    TextView titleTv;
    LinearLayout ui;
    AVLoadingIndicatorView avi;
    /**
     * Each of these becomes 1 when its intent extra is missing.
     */
    int type,resId,productId;
    TextView wgTitle;

    @Override
    public int bindLayout() {
        return R.layout.activity_wg;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView(View view) {
        // $ looks views up by id; every one is found here, so later steps can use them.
        back = $(R.id.back);
        web=$(R.id.wb);
        titleTv=$(R.id.title);
        ui=$(R.id.ui);
        avi=$(R.id.avi);
        wgTitle=$(R.id.wgTitle);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void doBusiness(Context mContext) {
        setTranspantBar();
        type=getIntent().getIntExtra("type",1);
        resId=getIntent().getIntExtra("resId",1);
        productId=getIntent().getIntExtra("productId",1);
        init();
    }


    private void init() {

        // For types 1, 7 and 9 the product id is sent instead of the resource id. For example,
        // type 7 with resId 42 and productId 3 sends id 3, while type 2 sends 42.
        if (type==1||type==7||type==9){
            resId=productId;
        }
        PostRequest request= OkGo.post("http://app.listen-service.example/search/getAudioPlayArticle"+ Utils.appendURL(this)).tag(this)
               .params("type",type).params("id",resId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A reply that StatusUtils rejects leaves the screen untouched, so the loading
                // indicator is never hidden.
                boolean isStatus= StatusUtils.getIsStatus(s);
                if (isStatus){
                    jsonData(s);
                }
            }
        });
    }

    private void jsonData(String s) {
        try {
            JSONObject josnObj=new JSONObject(s);
            // Both values come from the "result" object; a missing key throws and takes the
            // failure path below.
            String title = josnObj.getJSONObject("result").getString("title");
            String content=josnObj.getJSONObject("result").getString("content");
            showUi(title,content);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the spinner is stopped and a short "加载失败" toast is shown; ui is
            // left as it was.
            avi.hide();
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUi(String title, String content) {
        titleTv.setText(title);
        // The same title goes to titleTv and to wgTitle.
        wgTitle.setText(title);
        web.loadDataWithBaseURL(null,content,"text/html","utf-8",null);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBlockNetworkImage(false);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                super.onPageFinished(webView, s);
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                //重新测量
                web.measure(w, h);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String s) {
                //下面的代码是重写了网页加载，点击网页中失效的链接不会打开自带的浏览器
                return true;
            }
        });
        // The indicator is hidden and the container shown only after the web view is configured.
        avi.hide();
        ui.setVisibility(View.VISIBLE);
    }
}
