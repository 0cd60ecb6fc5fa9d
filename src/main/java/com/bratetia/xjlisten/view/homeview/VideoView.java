/*
 * Builds one home-screen video recommendation block: a titled grid of VideoRecomMode items, an
 * optional promotional image, a "change" control that loads another page of items, and a "more"
 * control that opens VidioListActivity. view() inflates and wires the layout. A tap on the change
 * control spins its icon, waits 500 ms on the handler, then calls changeBook, which posts the page
 * number with the block's params and label and lets jsonData swap in a new grid adapter.
 * cngoodBookPage is shared across taps on the same instance and either advances or wraps to 1
 * after each accepted response. The same params and label go both to the change request and, as
 * extras, to the list screen.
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.VidioListActivity;
import com.bratetia.xjlisten.adapter.VideoRecomGridAdapter;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.mode.VideoRecomMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PopUtils;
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

public class VideoView {
    private ArrayList<VideoRecomMode> list;
    private String name;
    /**
     * Sent as a form field on every change request and passed as the "params" extra to
     * VidioListActivity.
     */
    private String params;
    /**
     * Sent as a form field on every change request and passed as the "label" extra to
     * VidioListActivity.
     */
    private String label;
    /**
     * May be null. In that case view() leaves the promotional row as the layout defines it and
     * loads no image.
     */
    private PopupMode mode;
    /**
     * Divisor for the promotional image height. Example: at a 1080-pixel screen width the height
     * is 1080 / 2.6727… ≈ 404.08, which becomes 404.
     */
    double imageRatio = 2.672727272727273;

    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper, and the
     * delayed changeBook call runs there.
     */
    private Handler handler = new Handler();
    /**
     * Page number for the next change request. It starts at 2 and cycles 2, 3, and so on until the
     * server reports the end, then goes back to 1.
     */
    int cngoodBookPage = 2;

    public VideoView(ArrayList<VideoRecomMode> list, String name, String params, String label, PopupMode mode) {
        this.list = list;
        this.name = name;
        this.params = params;
        this.label = label;
        this.mode = mode;
    }

    public View view() {
        // Inflated with no parent, so the root's layout attributes are not applied until the
        // caller adds the view somewhere.
        View v = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.cc_videorecom, null);

        ((TextView) v.findViewById(R.id.jcspTitle)).setText(name);
        GridView view = (GridView) v.findViewById(R.id.videoGrid);
        view.setAdapter(new VideoRecomGridAdapter(list, MyApplication.getContext()));
        // Done after the adapter is set, and again in jsonData after each adapter swap, so the
        // height follows the current items.
        SimpleUtils.setListViewHeightBasedOnChildren(view);

        LinearLayout popLl = (LinearLayout) v.findViewById(R.id.popLl);
        // The row is shown and the image loaded only when a mode was given.
        if (mode != null) {
            popLl.setVisibility(View.VISIBLE);
            ImageView popImg = (ImageView) v.findViewById(R.id.popImg);
            LinearLayout.LayoutParams imgPara = (LinearLayout.LayoutParams) popImg.getLayoutParams();
            imgPara.width = SimpleUtils.getScreenWidth();
            // The int cast truncates the fractional pixel.
            imgPara.height = (int) (SimpleUtils.getScreenWidth() / imageRatio);
            popImg.setLayoutParams(imgPara);
            // skipMemoryCache(true) keeps this image out of Glide's memory cache.
            Glide.with(MyApplication.getContext()).load(mode.getImg()).skipMemoryCache(true).into(popImg);
            popImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At tap time the stored mode goes to PopUtils, whose jump decides the target.
                    new PopUtils(MyApplication.getContext(), mode).jump();
                }
            });
        }


        final ImageView xzImg = (ImageView) v.findViewById(R.id.spxz);
        LinearLayout changeData = (LinearLayout) v.findViewById(R.id.changeVideo);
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
                // The request starts 500 ms after the tap. changeBook gets the inflated root v so
                // the callback can find the grid, control and icon again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeBook(v);
                    }
                }, 500);

                // Disabled at once, so taps during the delay or the request start no second one.
                // The request's callback enables it again.
                changeData.setClickable(false);
            }
        });


        ((LinearLayout) v.findViewById(R.id.moreVideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only login is checked on this control; a logged-out user is sent to login and
                // the list screen is not opened.
                if (!SimpleUtils.checkLogin()) {
                    SimpleUtils.toLogin();
                    return;
                }
                Intent intent = new Intent(MyApplication.getContext(), VidioListActivity.class);
                intent.putExtra("title", name);
                intent.putExtra("params", params);
                intent.putExtra("label", label);
                // Needed because the activity is started from the application context, which is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getContext().startActivity(intent);
            }
        });


        return v;
    }

    private void changeBook(final View v) {
        PostRequest stringPostRequest = OkGo.post("http://api.host.example/product/changeVideoRecommend" + Utils.appendURL(MyApplication.getContext()));
        // Tagged with this VideoView so OkGo calls that act by tag can reach it. The current page,
        // params and label go as form fields.
        stringPostRequest.tag(VideoView.this).params("pageNo", cngoodBookPage).params("params", params).params("label", label);

        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A response that fails the status check keeps the same page and grid; it only
                // stops the icon and enables the control again.
                if (StatusUtils.getIsStatus(s)) {
                    jsonData(s);
                } else {
                    resetControl();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                resetControl();
            }

            // Finds the control and icon again through v rather than using the click handler's
            // locals.
            private void resetControl() {
                ((LinearLayout) v.findViewById(R.id.changeVideo)).setClickable(true);
                SimpleUtils.stopRotate((ImageView) v.findViewById(R.id.spxz));
            }

            private void jsonData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject result = jsonObject.getJSONObject("result");

                    // This local isEnd is separate from any field. Example: a request for page 2
                    // that returns isEnd 0 makes the next page 3; one that returns 1 makes it 1,
                    // so the next tap starts over.
                    int isEnd = result.getInt("isEnd");
                    if (isEnd == 0) {
                        cngoodBookPage++;
                    } else {
                        cngoodBookPage = 1;
                    }

                    JSONArray listArr = result.getJSONArray("list");
                    String list = listArr.toString();
                    // fastjson turns the list array's text into VideoRecomMode objects. A new
                    // adapter replaces the old one, so the list field from the constructor is left
                    // as it was.
                    ArrayList<VideoRecomMode> jzspModes = (ArrayList<VideoRecomMode>) JSON.parseArray(list, VideoRecomMode.class);
                    VideoRecomGridAdapter videoRecomGridAdapter = new VideoRecomGridAdapter(jzspModes, MyApplication.getContext());
                    GridView view = (GridView) v.findViewById(R.id.videoGrid);
                    view.setAdapter(videoRecomGridAdapter);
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
