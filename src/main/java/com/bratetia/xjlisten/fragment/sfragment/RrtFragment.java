/*
 * Builds a shop's music home page from one server response and keeps a banner slideshow turning.
 * The layout is inflated and cached on the first view creation. At that point the search entry and
 * scroll listener are wired and one POST request is sent with the shop id and type MUSIC. A
 * successful reply goes to jsonData, which walks the index items and appends section views to the
 * shared vertical container in server order. A Timer task posts a message to a weakly held Handler
 * every three seconds, so banner paging runs on the handler's thread, not the timer's. Scroll
 * events go out through EventBus only while a stored float switch, reread in onResume, is on;
 * onDestroy stops the timer and clears queued messages.
 */
package com.bratetia.xjlisten.fragment.sfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.SearchActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicHotActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicRecommendActivity;
import com.bratetia.xjlisten.adapter.VPAdapter;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.mode.MusicRecomMode;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.mode.ScrollEvent;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.ScreenUtil;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.ViewPagerIndicator;
import com.bratetia.xjlisten.view.homeview.MusicView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RrtFragment extends Fragment {
    private LinearLayout group;
    /**
     * Defaults to 1, the same fallback onCreate uses, so a fragment built without newInstance
     * requests shop 1.
     */
    int shopId = 1;
    private ViewPager slidePager;
    private LinearLayout cirL;
    /**
     * Holds the inflated root so later onCreateView calls return the same view and skip both the
     * wiring and the network request; group, avi and every added section live inside it.
     */
    private View cacheView;
    /**
     * Rebuilt on each parsed response; each music-recommendation item's code is stored with value
     * 2, and a repeated code overwrites the earlier entry.
     */
    HashMap<String, Integer> map;
    private LinearLayout toSearch;
    /**
     * One Timer for the fragment's lifetime; onDestroy cancels it and sets it to null, and
     * addSlide checks for null because scheduling on a cancelled Timer throws
     * IllegalStateException.
     */
    Timer timer = new Timer();
    private final MyHandler mHandler = new MyHandler(this);
    private AVLoadingIndicatorView avi;
    private NestedScrollView nestScroll;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment.
     */
    private Handler gbHandler = new Handler();
    /**
     * Stays false until onResume reads the stored value, so no scroll events are posted before the
     * first resume.
     */
    boolean floatSwitch = false;

    /**
     * Puts the shop id in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static RrtFragment newInstance(int shopId) {
        Bundle args = new Bundle();
        args.putInt("shopId", shopId);
        RrtFragment fragment = new RrtFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 1 when the arguments lack a shopId key.
        if (getArguments() != null) shopId = getArguments().getInt("shopId", 1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when no cached view exists keeps sections from being added twice when the
        // view is requested again for the same instance.
        if (cacheView == null) {
            cacheView = inflater.inflate(R.layout.fragment_eb_home, null);
            initUi(cacheView);
            init();
        }
        return cacheView;
    }

    /**
     * The tag ties the request to this fragment so OkGo can find it by tag; the response carries
     * the index items and the shop block that jsonData reads.
     */
    private void init() {
        ((PostRequest) OkGo.post("http://app.listenapp.example/specialColumn/Index" + Utils.appendURL(MyApplication.getContext())).tag(this)
                .params("id", shopId, new boolean[0])
                .params("type", "MUSIC", new boolean[0])
        ).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Only a status of 1 leads to parsing; other replies are ignored here.
                if (StatusUtils.getStatus(s) == 1) {
                    jsonData(s);
                }
            }
        });
    }

    /**
     * Reads result.index for the sections and result.shop for name and picture; a missing key
     * throws JSONException and ends the walk at that point. Types 1, 6 and 5 add views as they are
     * met. Type 8 only collects categories, and other types are skipped. For example, items of
     * types 1, 6 and 5 in that order give banner, hot/recommended tiles, a new-book block and a
     * music list.
     */
    private void jsonData(String s) {
        try {
            JSONObject obj = new JSONObject(s);
            JSONArray arr = obj.getJSONObject("result").getJSONArray("index");
            String shopName = obj.getJSONObject("result").getJSONObject("shop").getString("shopName");
            String shopImg = obj.getJSONObject("result").getJSONObject("shop").getString("picture");
            ArrayList<PopupMode> popupmodes = new ArrayList<>();
            ArrayList<CategoryMode> categories = new ArrayList<>();
            ArrayList<BookListBean> blist = new ArrayList<>();
            map = new HashMap<>();
            for (int i = 0; i < arr.length(); i++) {
                String title = arr.getJSONObject(i).getString("name");
                int type = arr.getJSONObject(i).getInt("type");
                String code = "";
                // An absent or JSON-null code leaves the empty string, so all such items share the
                // "" key in map.
                if (!arr.getJSONObject(i).isNull("code")){
                    code = arr.getJSONObject(i).getString("code");
                }
                JSONArray jj = arr.getJSONObject(i).getJSONArray("list");
                for (int j = 0; j < jj.length(); j++) {
                    // The lists below are created once per response, outside this loop, so entries
                    // from every item of the same type are gathered into one list; the book list is
                    // started afresh for each new-book item.
                    if (type == 1) {
                        JSONArray listArr = jj.getJSONObject(j).getJSONArray("list");
                        for (int k = 0; k < listArr.length(); k++) {
                            popupmodes.add(GsonUtils.parseJsonWithGson(listArr.getJSONObject(k).toString(),
                                    PopupMode.class));
                        }
                        // Runs once per type-1 list entry. Each call inflates a new banner,
                        // replaces the slidePager and cirL fields and reschedules the timer, so
                        // the timer pages the banner added last.
                        addSlide(popupmodes);
                        addHotAndRecommended();
                    } else if (type == 8) {
                        JSONArray listArr = jj.getJSONObject(j).getJSONArray("list");
                        for (int k = 0; k < listArr.length(); k++) {
                            categories.add(GsonUtils.parseJsonWithGson(listArr.getJSONObject(k).toString(), CategoryMode.class));
                        }
                    } else if (type == 6) {
                        blist = new ArrayList<>();
                        JSONArray listArr = jj.getJSONObject(j).getJSONArray("list");
                        for (int k = 0; k < listArr.length(); k++) {
                            blist.add(GsonUtils.parseJsonWithGson(listArr.getJSONObject(k).toString(), BookListBean.class));
                        }
                        addNewBook(title, blist);
                    } else if (type == 5) {
                        JSONArray listArr = jj.getJSONObject(j).getJSONArray("list");
                        ArrayList<MusicRecomMode> mList = new ArrayList<>();
                        for (int k = 0; k < listArr.length(); k++) {
                            mList.add(GsonUtils.parseJsonWithGson(listArr.getJSONObject(k).toString(), MusicRecomMode.class));
                        }
                        // Done once per entry j, so an item with several entries writes the same
                        // key repeatedly.
                        map.put(code, 2);
                        int isEnd = jj.getJSONObject(j).getInt("isEnd");
                        // isLast is true only for the final index item, e.g. i equal to 3 when the
                        // index holds four items.
                        addMusicRe(mList, title, isEnd, i == arr.length() - 1 ? true : false);
                    }

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the try, so the indicator is hidden even when parsing stops partway,
        // leaving the sections added so far on screen.
        avi.hide();
    }

    /**
     * Called from the handler on each tick. It does nothing while the pager has no child views and
     * otherwise moves forward one page; what happens past the last page depends on the adapter.
     */
    private void advanceBanner() {
        if (slidePager.getChildCount() > 0) slidePager.setCurrentItem(slidePager.getCurrentItem() + 1);
    }

    private void addSlide(ArrayList<PopupMode> list) {
        View vv = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.cc_slide, null);
        slidePager = (ViewPager) vv.findViewById(R.id.slidePager);
        RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) slidePager.getLayoutParams();
        // Height is a third of the screen width, truncated by the cast: a 1080-pixel-wide screen
        // gives 356.
        lpp.height = (int) (ScreenUtil.getScreenWidth(MyApplication.getContext())* 0.33);
        slidePager.setLayoutParams(lpp);
        cirL = (LinearLayout) vv.findViewById(R.id.cirL);
        VPAdapter adapter = new VPAdapter(MyApplication.getContext(), list);
        slidePager.setAdapter(adapter);
        // The listener gets the pager, the dot container and the item count from the list.
        slidePager.setOnPageChangeListener(new ViewPagerIndicator(MyApplication.getContext(), slidePager, cirL, list.size()));
        // Cancelling the previous task keeps a single task ticking after repeated calls; the new
        // one first fires after 3000 ms and then every 3000 ms.
        if (timer != null){
            if (myTimerTask != null){
                myTimerTask.cancel();
            }
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, 3000, 3000);
        }
        group.addView(vv);
    }

    /**
     * Appends two tiles. Each click checks the network, then login, before opening its activity.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than an Activity.
     */
    private void addHotAndRecommended() {
        View vv = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.rrt_hot_recommended, null);
        RelativeLayout mHot = (RelativeLayout) vv.findViewById(R.id.rlHot);
        RelativeLayout mRecommend = (RelativeLayout) vv.findViewById(R.id.rlRecommend);
        mHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
                    return;
                }
                if (SimpleUtils.checkLogin()) {
                    Intent intent = new Intent(MyApplication.getContext(), MusicHotActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getContext().startActivity(intent);
                } else {
                    SimpleUtils.toLogin();
                }
            }
        });
        mRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
                    return;
                }
                if (SimpleUtils.checkLogin()) {
                    Intent intent = new Intent(MyApplication.getContext(), MusicRecommendActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getContext().startActivity(intent);
                } else {
                    SimpleUtils.toLogin();
                }
            }
        });
        group.addView(vv);
    }

    /**
     * Shows only the first book of the list; when the list is empty the block is still added with
     * just its title.
     */
    private void addNewBook(String title, ArrayList<BookListBean> blist) {
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.rrt_newbook_layout, null);
        ImageView mImg1 = (ImageView) view.findViewById(R.id.rrt_img);
        ImageView mImg2 = (ImageView) view.findViewById(R.id.itemImg2);
        TextView mTitle = (TextView) view.findViewById(R.id.rrt_Title);
        TextView mIntro = (TextView) view.findViewById(R.id.rrtIntro);
        TextView mContent = (TextView) view.findViewById(R.id.rrtTag);
        TextView titleTx = (TextView) view.findViewById(R.id.rrt_newTx);
        TextView mTime = (TextView) view.findViewById(R.id.bookDuration);
        ImageView mBD = (ImageView) view.findViewById(R.id.bookBd);
        LinearLayout ee1 = (LinearLayout) view.findViewById(R.id.ee1);
        LinearLayout ee2 = (LinearLayout) view.findViewById(R.id.ee2);
        LinearLayout ee3 = (LinearLayout) view.findViewById(R.id.ee3);


        titleTx.setText(title);
        if (blist.size() > 0) {
            BookListBean b = blist.get(0);

            Glide.with(MyApplication.getContext()).load(b.getMainPhoto()).into(mImg1);
            Glide.with(MyApplication.getContext()).load(b.getMainPhoto()).into(mImg2);
            mTitle.setText(b.getProductTitle() + "");
            mIntro.setText(b.getProductInstr() + "");
            mContent.setText(b.getCategoryName() + "");
            // Later checks overwrite earlier ones: with isAudio and isVideo both 1 the video
            // duration shows. A multiset with isSingular above 1 shows the episode total instead.
            if (blist.get(0).getIsAudio() == 1) {
                mTime.setText(blist.get(0).getAudioDuration());
            }
            if (blist.get(0).getIsVideo() == 1) {
                mTime.setText(blist.get(0).getVideoDuration());
            }
            if (blist.get(0).getIsSingular() > 1 && blist.get(0).getIsMultiset() == 1) {
                mTime.setText("共" + blist.get(0).getResTotal() + "集");
            }
            // Types 1, 2 and 3 each pick a badge drawable; any other value hides the badge.
            if (blist.get(0).getGoodBookType() == 1) {
                mBD.setImageResource(R.drawable.cgb_nb);
            } else if (blist.get(0).getGoodBookType() == 2) {
                mBD.setImageResource(R.drawable.cgb_yb);
            } else if (blist.get(0).getGoodBookType() == 3) {
                mBD.setImageResource(R.drawable.cgb_rw);
            } else {
                mBD.setVisibility(View.GONE);
            }
            LinearLayout lol2 = (LinearLayout) view.findViewById(R.id.lol2);
            lol2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SimpleUtils.checkLogin()) {
                        SimpleUtils.toLogin();
                        return;
                    }
                    // Reads the first book at click time and passes its flags to SimpleUtils to
                    // choose the jump type before jumping to its product id.
                    int jumpType = SimpleUtils.jumpType(blist.get(0).getIsSingular(), blist.get(0).getIsMultiset(), blist.get(0).getType());
                    SimpleUtils.productJump(MyApplication.getContext(), 2, jumpType, blist.get(0).getProductId(), 0, "");
                }
            });
        }
        group.addView(view);
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a destroyed fragment
     * reachable; message contents are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Fragment> mWeakReference;

        public MyHandler(Fragment f) {
            mWeakReference = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment f = mWeakReference.get();
            // Once the fragment has been collected the message is dropped.
            if (f == null) {

            } else {
                ((RrtFragment) f).advanceBanner();
            }
        }
    }

    MyTimerTask myTimerTask;

    /**
     * Runs on the Timer's background thread, so it touches no views and only sends an empty
     * message for the handler to act on.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void initUi(View view) {
        group = (LinearLayout) view.findViewById(R.id.group);
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        toSearch = (LinearLayout) view.findViewById(R.id.toSearch);
        toSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接,请检查网络");
                    return;
                }
                if (!SimpleUtils.checkLogin()) {
                    SimpleUtils.toLogin();
                    return;
                }
                // Uses the fragment's own startActivity, so no new-task flag is added here, unlike
                // the hot and recommended tiles.
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });
        // White background with a 20-radius shadow in the app's bgColor, applied to the search
        // entry.
        ShadowConfig.Builder downShadow = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(20)
                .setShadowColor(getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(toSearch, downShadow);

        nestScroll = (NestedScrollView) view.findViewById(R.id.dzsScroll);
        nestScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Events go out only past 300 pixels of scroll and while the switch is on; at or
                // above 300 nothing is posted.
                if (scrollY > 300 && floatSwitch) {
                    if (oldScrollY > scrollY) {
                        // scrolling back toward the top
                        ScrollEvent event = new ScrollEvent(1);
                        EventBus.getDefault().post(event);
                    } else {
                        // scrolling further down
                        ScrollEvent event = new ScrollEvent(2);
                        EventBus.getDefault().post(event);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume with false as the default, so a change stored elsewhere takes
        // effect when the page comes back.
        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);
    }

    @Override
    public void onDestroy() {
        // Stopping the timer first means no further ticks are scheduled; removing callbacks then
        // drops any banner message already queued.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Hands the list, title, end flag and last-item flag to MusicView and appends the view it
     * builds to the container.
     */
    private void addMusicRe(ArrayList<MusicRecomMode> list, String title, int isEnd, boolean isLast) {
        MusicView musicView = new MusicView(list, title, isEnd, isLast);
        group.addView(musicView.view());
    }
}
