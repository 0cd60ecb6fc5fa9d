/*
 * Builds a titled grid of listen books with a "more" link and a control that loads another batch
 * of the same category from the server. view() fills the grid from the constructor's list, hides
 * the divider for the last section and hides the change control when isEnd is 1. A tap on the
 * control locks it, starts a spinner and calls changeEbook after 500 ms. The callback rebuilds the
 * grid adapter and unlocks the control. page is shared across taps and is moved by each parsed
 * response.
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

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.RrtActivity;
import com.bratetia.xjlisten.adapter.ListenBookListAdapter;
import com.bratetia.xjlisten.mode.ListenBookListBean;
import com.bratetia.xjlisten.utils.GsonUtils;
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

public class ListenBookView {
    private ArrayList<ListenBookListBean> list;
    private boolean isLast;
    /**
     * Next page to ask for. It starts at 2, so the first tap fetches page 2.
     */
    int page = 2;
    private String name;
    /**
     * End flag from the first load. A value of 1 hides the change control from the start.
     */
    private int isEnd;
    public ListenBookView(ArrayList<ListenBookListBean> list, int isEnd, String name, boolean isLast) {
        this.list = list;
        this.isEnd = isEnd;
        this.name = name;
        this.isLast = isLast;
    }

    public View view(){
        View v = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.cc_listen_book,null);
        TextView topTv = (TextView) v.findViewById(R.id.rTitle);
        topTv.setText(name);
        GridView eBookGrid = (GridView) v.findViewById(R.id.eBookGrid);
        eBookGrid.setFocusable(false);
        eBookGrid.setAdapter(new ListenBookListAdapter(MyApplication.getContext(),list));
        // Sets the grid's height from its children after the adapter is set. changeEbook repeats
        // this for each new batch.
        SimpleUtils.setListViewHeightBasedOnChildren(eBookGrid);
        // INVISIBLE hides the divider but keeps its space in the layout, so the last section keeps
        // the same height.
        v.findViewById(R.id.line).setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
        LinearLayout moreEbook = (LinearLayout) v.findViewById(R.id.moreEbook);
        moreEbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())){
                    Toast.makeText(MyApplication.getContext(),"无网络连接，请检查网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!SimpleUtils.checkLogin()){
                    SimpleUtils.toLogin();
                }else {
                    Intent ebookIntent = new Intent(MyApplication.getContext(), RrtActivity.class);
                    // With a null or empty list, the screen opens without shopId or categoryId
                    // extras. Otherwise both come from the first book.
                    if (list != null && list.size() > 0){
                        ebookIntent.putExtra("shopId",list.get(0).getShopId());
                        ebookIntent.putExtra("categoryId",list.get(0).getCategoryId());
                    }
                    ebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getContext().startActivity(ebookIntent);
                }
            }
        });
        //切换一批
        final ImageView ebookXz = (ImageView) v.findViewById(R.id.ebookXz);
        final LinearLayout changeEbook = (LinearLayout) v.findViewById(R.id.changeEbook);
        if (isEnd == 1){
            changeEbook.setVisibility(View.GONE);
        }
        // The no-argument Handler binds to the current thread's Looper, so the delayed call runs
        // on that thread.
        final Handler ebookHandler = new Handler();
        changeEbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())){
                    SimpleUtils.showToast(MyApplication.getContext(),"无网络连接，请检查网络");
                    return;
                }
                // Disabled before the spinner starts so a second tap cannot queue another request.
                // It is re-enabled after a parsed response, an error status or a network error.
                changeEbook.setClickable(false);
                SimpleUtils.starRotate(ebookXz);
                ebookHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeEbook(v);
                    }
                },500);
            }
        });
        return v;
    }

    /**
     * Uses the first book's categoryId, so it needs a non-empty list: list.get(0) on an empty list
     * throws IndexOutOfBoundsException.
     */
    private void changeEbook(final View v){
        PostRequest request = OkGo.post("http://app.example//product/getAllByCategoryLimit" + Utils.appendURL(MyApplication.getContext())).tag(this);
        request.params("pageNo",page);
        request.params("categoryId",list.get(0).getCategoryId());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Only status 1 counts as success. Any other status just unlocks the control and
                // stops the spinner.
                if (StatusUtils.getStatus(s) == 1){
                    try {
                        JSONObject object = new JSONObject(s);
                        // This local isEnd hides the field. A value of 0 moves page on by one, and
                        // any other value resets it to 1: page 3 with isEnd 1 sets page to 1.
                        int isEnd = object.getJSONObject("result").getInt("isEnd");
                        if (isEnd == 0){
                            page++;
                        }else {
                            page = 1;
                        }
                        ArrayList<ListenBookListBean> li = new ArrayList<>();
                        JSONArray array = object.getJSONObject("result").getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // Each element is turned back into a string and parsed on its own with
                            // Gson into a ListenBookListBean.
                            li.add(GsonUtils.parseJsonWithGson(jsonObject.toString(),ListenBookListBean.class));
                        }
                        GridView eBookGrid = (GridView) v.findViewById(R.id.eBookGrid);
                        eBookGrid.setAdapter(new ListenBookListAdapter(MyApplication.getContext(),li));
                        SimpleUtils.setListViewHeightBasedOnChildren(eBookGrid);
                        LinearLayout changeEbook = (LinearLayout) v.findViewById(R.id.changeEbook);
                        changeEbook.setClickable(true);
                        // Once the server reports the last batch, the control is hidden, so it can
                        // no longer be tapped and no further requests start from it.
                        if (isEnd == 1){
                            changeEbook.setVisibility(View.GONE);
                        }
                        SimpleUtils.stopRotate((ImageView) v.findViewById(R.id.ebookXz));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    v.findViewById(R.id.changeEbook).setClickable(true);
                    SimpleUtils.stopRotate((ImageView) v.findViewById(R.id.ebookXz));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                v.findViewById(R.id.changeEbook).setClickable(true);
                SimpleUtils.stopRotate((ImageView) v.findViewById(R.id.ebookXz));
            }
        });
    }
}
