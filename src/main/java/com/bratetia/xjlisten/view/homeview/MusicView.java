/*
 * Builds one home-screen music recommendation block: a titled grid of MusicRecomMode items, a
 * divider, a "change" control that loads another page of items from the server, and a "more"
 * control that opens MusicActivity. view() inflates and wires the layout. A tap on the change
 * control spins its icon, waits 500 ms on the handler, then calls changeBook, which posts the
 * current page number and lets jsonData swap in a new grid adapter. The page counter
 * cngoodBookPage is shared by every tap on the same instance, so each accepted response either
 * advances it or wraps it back to 1.
 */
package com.bratetia.xjlisten.view.homeview;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.MusicActivity;
import com.bratetia.xjlisten.adapter.MusicRecomGridAdapter;
import com.bratetia.xjlisten.mode.MusicRecomMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicView {
    private ArrayList<MusicRecomMode> list;
    private String name;
    /**
     * A value of 1 makes view() hide the change control; any other value leaves it shown.
     */
    private int isEnd;
    /**
     * When true the divider is made INVISIBLE, which still keeps its space in the layout, rather
     * than GONE.
     */
    private boolean isLast;
double imageRatio = 2.672727272727273;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and the delayed changeBook call runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Page number sent by the next change request. It starts at 2, and jsonData either adds one or
     * resets it to 1, so the pages cycle 2, 3, and so on up to the page the server marks as the
     * end, then 1.
     */
    int cngoodBookPage = 2;

    public MusicView(ArrayList<MusicRecomMode> list, String name, int isEnd, boolean isLast) {
        this.list = list;
        this.name = name;
        this.isEnd = isEnd;
        this.isLast = isLast;
    }

    public View view() {
        // Inflated with no parent, so the root's own layout attributes are not applied here; the
        // caller places the returned view.
        View v = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.cc_musicrecom, null);

        ((TextView) v.findViewById(R.id.jcspTitle)).setText(name);
        GridView view = (GridView) v.findViewById(R.id.videoGrid);
        view.setAdapter(new MusicRecomGridAdapter(list, MyApplication.getContext()));
        // Run after the adapter is set, and run again in jsonData after each adapter swap so the
        // height follows the new items.
        SimpleUtils.setListViewHeightBasedOnChildren(view);

        View line = v.findViewById(R.id.line);
        line.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);


        LinearLayout popLl = (LinearLayout) v.findViewById(R.id.popLl);


        final ImageView xzImg = (ImageView) v.findViewById(R.id.spxz);
        LinearLayout changeData = (LinearLayout) v.findViewById(R.id.changeVideo);

        if (isEnd == 1) {//是否是最后一页
            changeData.setVisibility(View.GONE);
        }

        changeData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
                    return;
                }
                // The icon starts spinning before the delay and is stopped in the callback paths
                // that also make the control clickable again.
                SimpleUtils.starRotate(xzImg);
                // The request starts 500 ms after the tap. changeBook gets the inflated root v,
                // from which the callback looks up the grid, control and icon again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeBook(v);
                    }
                }, 500);

                // Disabled at once, so more taps during the delay or the request cannot start a
                // second one. The request callback enables it again.
                changeData.setClickable(false);
            }
        });


        ((LinearLayout) v.findViewById(R.id.moreVideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    Toast.makeText(MyApplication.getContext(), "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checked after the network test; a logged-out user is sent to login and
                // MusicActivity is not opened.
                if (!SimpleUtils.checkLogin()) {
                    SimpleUtils.toLogin();
                    return;
                }

                Intent intent = new Intent(MyApplication.getContext(), MusicActivity.class);
                // shopId is the id of the first item in the list the block was built with; with a
                // null or empty list the extra is left out.
                if (list != null && list.size() > 0) {
                    intent.putExtra("shopId", list.get(0).getId());
                }
                // Needed because the start goes through the application context, which is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getContext().startActivity(intent);
            }
        });


        return v;
    }

    private void changeBook(final View v) {
        PostRequest stringPostRequest = OkGo.post("http://api.host.example/music/getAllByCategoryLimit" + Utils.appendURL(MyApplication.getContext()));
        // Tagged with this MusicView, so OkGo calls that act by tag can reach this request; pageNo
        // is the only form parameter.
        stringPostRequest.tag(MusicView.this).params("pageNo", cngoodBookPage);


        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A response that fails the status check keeps the same page and grid, and
                // restores the control and icon.
                if (StatusUtils.getIsStatus(s)) {
                    jsonData(s);
                } else {
                    restoreChange();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                restoreChange();
            }

            // Finds the control and icon again through v instead of using the click handler's
            // locals.
            private void restoreChange() {
                v.findViewById(R.id.changeVideo).setClickable(true);
                SimpleUtils.stopRotate((ImageView) v.findViewById(R.id.spxz));
            }

            private void jsonData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject result = jsonObject.getJSONObject("result");

                    // This local isEnd hides the field and leaves it unchanged. Example: a request
                    // for page 2 that returns isEnd 0 sets the next page to 3; one that returns 1
                    // sets it to 1, so the next tap starts over.
                    int isEnd = result.getInt("isEnd");
                    if (isEnd == 0) {
                        cngoodBookPage++;
                    } else {
                        cngoodBookPage = 1;
                    }

                    JSONArray listArr = result.getJSONArray("list");
                    String list = listArr.toString();
                    // fastjson turns the list array's text into MusicRecomMode objects. A new
                    // adapter replaces the old one, so the constructor's list, and the shopId
                    // taken from it, stay as they were.
                    ArrayList<MusicRecomMode> jzspModes = (ArrayList<MusicRecomMode>) JSON.parseArray(list, MusicRecomMode.class);
                    MusicRecomGridAdapter musicRecomGridAdapter = new MusicRecomGridAdapter(jzspModes, MyApplication.getContext());
                    GridView view = (GridView) v.findViewById(R.id.videoGrid);
                    view.setAdapter(musicRecomGridAdapter);
                    SimpleUtils.setListViewHeightBasedOnChildren(view);

                    LinearLayout changeData = (LinearLayout) v.findViewById(R.id.changeVideo);
                    changeData.setClickable(true);
                    SimpleUtils.stopRotate((ImageView) v.findViewById(R.id.spxz));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
