/*
 * Builds a home-screen section with a title, a list of books and an optional tappable banner, and
 * lets the user swap in another batch of books from the server. view() inflates the layout and
 * wires the clicks. A tap on the change control starts a spinner, waits 500 ms and calls
 * changeBook. The callback of that request rebuilds the list adapter and makes the control
 * clickable again. The page counter cngoodBookPage is shared across taps and is moved on or
 * wrapped by each parsed response.
 */
package com.bratetia.xjlisten.view.homeview;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.adapter_3.HomeProductAdapter;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PopUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CngbView {
    private List<BookListBean> list;
    private String name;
    private String params;
    private String label;
    private PopupMode mode;
    /**
     * Divisor for the banner height. The banner is as wide as the screen and its height is width /
     * cnbl, so a 1080-pixel screen gives (int)(1080 / 2.6727…) = 404 pixels.
     */
    double cnbl = 2.672727272727273;
    private Handler handler = new Handler();
    /**
     * Next page to request. It starts at 2, so the first tap asks for page 2. Each parsed response
     * moves it on by one, or sets it back to 1 when the server reports the end, so the batches
     * cycle.
     */
    int cngoodBookPage = 2;
    public CngbView(List<BookListBean> list, String name, String params, String label, PopupMode mode) {
        this.list = list;
        this.name = name;
        this.params = params;
        this.label = label;
        this.mode = mode;
    }

    /**
     * Builds a new view tree on each call. The click handlers hold this tree, and changeBook later
     * finds the list, the change control and the icon inside it by id.
     */
    public View view(){
        View v = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.layout_cngb,null);
        TextView topTv = (TextView) v.findViewById(R.id.rTitle);
        topTv.setText(name);
        final ListView listview = (ListView) v.findViewById(R.id.rlv);
        // The list shows the constructor's books first. The list field is never replaced, and
        // later batches go only into new adapters.
        HomeProductAdapter adapte = new HomeProductAdapter(MyApplication.getContext(), list, 6, params);
        listview.setAdapter(adapte);
        // Called after the adapter is set so the list's height follows its items. changeBook calls
        // it again after each adapter swap.
        SimpleUtils.setSelLvHeight(listview);
        LinearLayout popLl = (LinearLayout) v.findViewById(R.id.popLl);
        // With no PopupMode, popLl is left as the layout defines it and the banner gets no click
        // handler.
        if (mode != null){
            popLl.setVisibility(View.VISIBLE);
            ImageView popImg = (ImageView) v.findViewById(R.id.popImg);
                // Inside this block, params names the image's layout params and hides the params
                // string field. The field is used again outside the block.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popImg.getLayoutParams();
                params.width = SimpleUtils.getScreenWidth();
                params.height = (int) ((double)SimpleUtils.getScreenWidth() / cnbl);
                popImg.setLayoutParams(params);
                // skipMemoryCache(true) makes Glide bypass its in-memory cache for this load.
                Glide.with(MyApplication.getContext()).load(mode.getImg()).skipMemoryCache(true).into(popImg);
                popImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // PopUtils picks where the banner leads from the same mode that supplied
                        // the image.
                        new PopUtils(MyApplication.getContext(),mode).jump();
                    }
                });
        }


        final ImageView xzImg = (ImageView) v.findViewById(R.id.xzImg);
        final LinearLayout changeData = (LinearLayout) v.findViewById(R.id.changeData);
        changeData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())){
                    SimpleUtils.showToast(MyApplication.getContext(),"无网络连接，请检查网络");
                    return;
                }
                SimpleUtils.starRotate(xzImg);
                // changeBook runs 500 ms later on the thread the Handler was created on. It gets
                // the outer view v, not the tapped view.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeBook(v);
                    }
                },500);
                // Blocks repeat taps while a request is pending. The request callback turns it
                // back on when the request ends.
                changeData.setClickable(false);
            }
        });
        LinearLayout more = (LinearLayout) v.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, a tap only shows a toast. When online, a logged-out user is sent
                // to login.
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())){
                    SimpleUtils.showToast(MyApplication.getContext(),"无网络连接，请检查网络");
                    return;
                }
                if (!SimpleUtils.checkLogin()){
                    SimpleUtils.toLogin();
                }
            }
        });
        return v;
    }


    /**
     * Posts the page number with the section's params and label. On success it replaces the list's
     * adapter, and every failure path goes through restore so the change control works again.
     */
    private void changeBook(final View v){
        PostRequest request = OkGo.post("http://app.example//product/getProductLimitBytag" + Utils.appendURL(MyApplication.getContext())).tag(this);
        // The field is read at send time, so the page sent is the value the last parsed response
        // left.
        request.params("pageNo",cngoodBookPage);
        request.params("params",params);
        request.params("label",label);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Responses that fail the status check are dropped, and the control is made
                // clickable again with the icon stopped.
                if (StatusUtils.getIsStatus(s)){
                    jsonData(s);
                } else {
                    restore();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                restore();
            }

            // Undoes the lock set in the click handler: it makes the control clickable and stops
            // the icon's rotation.
            private void restore() {
                v.findViewById(R.id.changeData).setClickable(true);
                SimpleUtils.stopRotate((ImageView) v.findViewById(R.id.xzImg));
            }

            private void jsonData(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // An isEnd of 0 means more pages remain, so taps ask for pages 2, 3, 4 and so
                    // on. Any other value wraps: if page 3 returns isEnd 1, the next tap asks for
                    // page 1.
                    int isEnd = object.getJSONObject("result").getInt("isEnd");
                    if (isEnd == 0){
                        cngoodBookPage++;
                    }else {
                        cngoodBookPage = 1;
                    }
                    JSONArray array = object.getJSONObject("result").getJSONArray("list");
                    // fastjson maps each element of result.list to a BookListBean. The cast needs
                    // parseArray to return an ArrayList.
                    ArrayList<BookListBean> li = (ArrayList<BookListBean>) JSON.parseArray(array.toString(),BookListBean.class);
                    HomeProductAdapter adapte = new HomeProductAdapter(MyApplication.getContext(),li,6,params);
                    ListView listview = (ListView) v.findViewById(R.id.rlv);
                    listview.setAdapter(adapte);
                    SimpleUtils.setSelLvHeight(listview);
                    LinearLayout changeData = (LinearLayout) v.findViewById(R.id.changeData);
                    changeData.setClickable(true);
                    SimpleUtils.stopRotate((ImageView) v.findViewById(R.id.xzImg));
                } catch (JSONException e) {
                    e.printStackTrace();
                    restore();
                }
            }
        });
    }
}
