/*
 * Shows a product's list of user posts, each with nested replies, in a ListView stretched to fit
 * every row. The first list arrives as a JSON array string in the arguments written by
 * newInstance, and initView parses it through jsonData. A String event on EventBus carrying the
 * refresh text makes refreshData fetch the list again for the stored id and rebuild the adapter.
 * setListViewHeightBasedOnChildren must run after every setListview, because it measures the rows
 * through the adapter. Unless the first list holds 1 to 19 items, the "more" link gets a listener
 * that opens MoreThinkActivity for the same id.
 */
package com.bratetia.xjlisten.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.MoreThinkActivity;
import com.bratetia.xjlisten.adapter.ThinkAdapter;
import com.bratetia.xjlisten.mode.ThinkCommentMode;
import com.bratetia.xjlisten.mode.ThinksMode;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JdIdeaFragment extends Fragment {

    /**
     * Replaced with a new list on every parse, never appended to; the adapter built from it keeps
     * that same instance.
     */
    ArrayList<ThinksMode> tlist = new ArrayList<>();
    private ListView lv;
    /**
     * Defaults to the empty string so that jsonData returns an empty list when no arguments were
     * given.
     */
    private String thinks = "";
    private TextView noMoreThink;
    private LinearLayout noThinks;
    private TextView moreThink;
    /**
     * The product resource id, sent with the refresh request and passed on to MoreThinkActivity.
     */
    private int id = 0;
    ThinkAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            thinks = bundle.getString("thinks");
            id = bundle.getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jdidea, null);
        initView(view);
        // onCreateView runs again each time the view is rebuilt, and EventBus throws if an object
        // registers twice, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }
    /**
     * Receives every String posted on the default bus; only an exact match of the refresh text
     * below reloads, and any other string is ignored.
     */
    @Subscribe
    public void onMainEvent(String event) {
        if (event.equals("刷新数据")){
            refreshData();
        }

    }
    /*--------------  刷新数据 ----------------*/
    private void refreshData() {
        OkGo.<String>post("http://app.backend.example/product/getProductThinkList" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("productResourceId", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int result = StatusUtils.getStatus(s);
                        // Only status 1 is handled; any other status leaves the current list and
                        // views as they were.
                        if (result == 1) {
                            tlist = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                                JSONArray jsonArray = jsonObject1.getJSONArray("thinks");
                                // The array is turned back into text so the same parser used for
                                // the arguments can build the list.
                                tlist = jsonData(jsonArray.toString());
                                setListview(tlist);
                                // The row count may have changed, so the height is measured again
                                // after the new adapter is in place.
                                setListViewHeightBasedOnChildren(lv);
                                // A refresh only toggles the empty panel; the more link and the
                                // no-more text keep the state initView gave them.
                                noThinks.setVisibility(tlist.size() == 0 ? View.VISIBLE : View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });
    }

    /**
     * A new adapter is made on each call instead of updating the old one; it holds the list passed
     * in.
     */
    private void setListview(ArrayList<ThinksMode> tlist) {
        adapter = new ThinkAdapter(getContext(), tlist);
        lv.setAdapter(adapter);
    }

    private void initView(View view) {
        tlist = jsonData(thinks);
        lv = (ListView) view.findViewById(R.id.llv);
        moreThink = (TextView) view.findViewById(R.id.moreThink);
        noMoreThink = (TextView) view.findViewById(R.id.noMoreThink);
        noThinks = (LinearLayout) view.findViewById(R.id.noThinks);
        setListview(tlist);
        setListViewHeightBasedOnChildren(lv);
        // For an empty list there is no return here, so control falls through and the click
        // listener below is still attached to the hidden link.
        if (tlist.size() == 0) {
            noThinks.setVisibility(View.VISIBLE);
            moreThink.setVisibility(View.GONE);
        }
        // Between 1 and 19 items the whole list fits, so both the link and the no-more text are
        // hidden; for example 5 items return here, while 20 items keep the link and get the
        // listener.
        if (tlist.size()>0&&tlist.size()<20){
            moreThink.setVisibility(View.GONE);
            noMoreThink.setVisibility(View.GONE);
            return;
        }
        moreThink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MoreThinkActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns an empty list for empty input. On a JSONException it returns the items parsed so
     * far: if the third object lacks commentNum, the list holds the first two.
     */
    private ArrayList<ThinksMode> jsonData(String thinks) {
        ArrayList<ThinksMode> tList = new ArrayList<>();
        if (!thinks.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(thinks);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int id = jsonObject.getInt("id");
                    int productResourceId = jsonObject.getInt("productResourceId");
                    String userName = jsonObject.getString("userName");
                    String headPicture="";
                    // isNull is true for both a JSON null and a missing key, so either case gives
                    // an empty picture string.
                    if (!jsonObject.isNull("headPicture")){
                         headPicture = jsonObject.getString("headPicture");
                    }else{
                        headPicture="";
                    }
                    int commentNum = jsonObject.getInt("commentNum");
                    int supportNum = jsonObject.getInt("supportNum");
                    String createDate = jsonObject.getString("createDate");
                    String comment = jsonObject.getString("comment");
                    int isSupport = jsonObject.getInt("isSupport");
                    int isVip = jsonObject.getInt("isVip");
                    ThinksMode thinksMode = new ThinksMode(id, id, productResourceId, userName, commentNum, supportNum, createDate, comment, isSupport, isVip);
                    thinksMode.setHeadPicture(headPicture);
                    // getJSONArray throws when thinkCommentList is absent, which ends the parse as
                    // described above; Gson maps each reply object to ThinkCommentMode by field
                    // name.
                    JSONArray ja = jsonObject.getJSONArray("thinkCommentList");
                    Type listType =
                            new TypeToken<ArrayList<ThinkCommentMode>>() {
                            }.getType();
                    Gson gson = new Gson();
                    ArrayList<ThinkCommentMode> list = gson.fromJson(ja.toString(), listType);
                    thinksMode.setThinkCommentList(list);
                    tList.add(thinksMode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tList;

    }

    //根据子项计算并设置listview的高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Needs an adapter already set; without one the height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter create a fresh row for each item, so the cost
            // grows with the number of items.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // unconstrained natural height.
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A fixed 220 pixels is added to the summed row heights; three rows of 150 give 450 + 220
        // = 670.
        totalHeight += 220;
        params.height = totalHeight;

        //params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        listView.setLayoutParams(params);
    }

    /**
     * The values go into the arguments Bundle so that onCreate can read them back, including after
     * the fragment is re-created.
     */
    public static JdIdeaFragment newInstance(String thinks, int id) {
        Bundle args = new Bundle();
        args.putString("thinks", thinks);
        args.putInt("id", id);
        JdIdeaFragment fragment = new JdIdeaFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
