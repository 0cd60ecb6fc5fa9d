/*
 * Loads one book list by the id passed in the launching Intent and shows its header, banner image
 * and books. doBusiness reads the id and init posts it; JsonData splits the reply into the
 * ProductMode header, a BookListBean list and shareUrl, and showUi fills the views and expands the
 * ListView to its full height. Scrolling past 300 px switches the top bar between two styles. The
 * more button opens a bottom share popup once mode is loaded, and picking a platform passes
 * shareUrl and mode fields to the share SDK. The popup dims the window while open, and onDismiss
 * restores it.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.adapter_3.AdBookAdapter;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.mode.ProductMode;
import com.bratetia.xjlisten.utils.LogUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDismissListener so that the share popup can bring the window back to full opacity
 * when it closes.
 */
public class BookListDetailActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    private LinearLayout back;
    private ImageView img;
    private RelativeLayout imgGroup;
    private TextView courseName;
    private TextView courseIntro;
    private NestedScrollView scrollView;
    private RelativeLayout topBar;
    private ImageView topLine;
    private View topView;
    private ImageView more;
    private TextView title;
    private TextView booklistCount;
    private ListView lv;
    AVLoadingIndicatorView avi;
    private ImageView backImg;

    /**
     * Book list id from the Intent extra "id", or -1 when the extra is absent. It is sent as the
     * request parameter and also passed to NetUtils.shareT when a share starts.
     */
    private int id;

    /**
     * A new popup is built on each showMorePop call. widgetClick dismisses it before sharing, and
     * share item clicks can only come from a popup that exists.
     */
    private PopupWindow popupWindow;
    LinearLayout wx1;
    LinearLayout wx2;
    LinearLayout qq1;
    LinearLayout wb1;
    LinearLayout noOther;
    /**
     * Stays null until JsonData parses a successful reply. Until then showMorePop and shareUrl
     * return at once, so the more button does nothing.
     */
    ProductMode mode;

    /**
     * Starts empty and is replaced by result.shareUrl from the reply.
     */
    String shareUrl = "";

    @Override
    public int bindLayout() {
        return R.layout.activity_book_list_detail;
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
        back = (LinearLayout) $(R.id.back);
        img = (ImageView) $(R.id.img);
        imgGroup = (RelativeLayout) $(R.id.imgGroup);
        courseName = (TextView) $(R.id.courseName);
        courseIntro = (TextView) $(R.id.courseIntro);
        scrollView = (NestedScrollView) $(R.id.scrollV);
        topBar = (RelativeLayout) $(R.id.topBar);
        topLine = (ImageView) $(R.id.topLine);
        topView = (View) $(R.id.topView);
        more = (ImageView) $(R.id.more);
        title = (TextView) $(R.id.title);
        booklistCount = (TextView) $(R.id.booklistCount);
        lv = (ListView) $(R.id.listV);
        avi = (AVLoadingIndicatorView) $(R.id.avi);
        backImg = (ImageView) $(R.id.backImg);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        more.setOnClickListener(this);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int x, int y, int ox, int oy) {
                // The scroll offset y is compared with 300 px: y=301 selects style 1 and y=300
                // selects style 0. This runs on every scroll event, and changeSearchStyle skips
                // the work when the style is unchanged.
                if (y > 300)
                    changeSearchStyle(1);
                else
                    changeSearchStyle(0);
            }
        });
    }

    /**
     * Type 0 gives a transparent bar and status area, the w_ icons and a hidden title. Any other
     * value gives a txt_white bar with the divider line, the r_ icons and a visible title.
     */
    private void changeSearchStyle(int type) {
        if (type == 0) {
            // The visibility of topLine records which style is current, so repeated events in the
            // same scroll range do not reset the backgrounds again.
            if (topLine.getVisibility() != View.INVISIBLE) {
                topBar.setBackgroundColor(getResources().getColor(R.color.transpanet));
                topLine.setVisibility(View.INVISIBLE);
                topView.setBackgroundColor(getResources().getColor(R.color.transpanet));
                backImg.setBackgroundResource(R.drawable.w_back_sel);
                more.setBackgroundResource(R.drawable.w_more_sel);
                title.setVisibility(View.INVISIBLE);
            }
        } else {
            if (topLine.getVisibility() != View.VISIBLE) {
                topBar.setBackgroundColor(getResources().getColor(R.color.txt_white));
                topView.setBackgroundColor(getResources().getColor(R.color.txt_white));
                topLine.setVisibility(View.VISIBLE);
                backImg.setBackgroundResource(R.drawable.r_back_sel);
                more.setBackgroundResource(R.drawable.r_more_sel);
                title.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                showMorePop();
                break;
            // The four share ids come from the popup layout. They arrive here because
            // setOnPopupViewClick registers this activity as their click listener, and each one
            // maps to a type from 1 to 4.
            case R.id.wx1:
                popupWindow.dismiss();
                shareUrl(1);
                break;
            case R.id.wx2:
                popupWindow.dismiss();
                shareUrl(2);
                break;
            case R.id.qq1:
                popupWindow.dismiss();
                shareUrl(3);
                break;
            case R.id.wb1:
                popupWindow.dismiss();
                shareUrl(4);
                break;
        }
    }

    /**
     * Type 1 uses WEIXIN_CIRCLE, 2 uses WEIXIN, 3 uses QQ, and any other value uses SINA. Every
     * branch shares the same UMWeb, whose thumbnail is loaded from the main photo URL in mode.
     */
    private void shareUrl(int type) {
        if (mode == null || shareUrl == null)
            return;
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(mode.getName());//标题
        web.setDescription(mode.getInstr());//描述
        web.setThumb(new UMImage(BookListDetailActivity.this, mode.getMainPhoto()));
        if (type == 1) {
            new ShareAction(BookListDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(umShareListener).share();

        } else if (type == 2) {
            new ShareAction(BookListDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(umShareListener).share();

        } else if (type == 3) {
            new ShareAction(BookListDetailActivity.this).setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(web)
                    .setCallback(umShareListener).share();

        } else {
            new ShareAction(BookListDetailActivity.this).setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(web)
                    .setCallback(umShareListener).share();
        }

    }


    /**
     * Only onStart does any work. It reads the stored "shopId" (-1 when unset) and passes it with
     * the book list id, the platform name and the constant 8 to NetUtils.shareT. Result, error and
     * cancel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //分享开始的回调
            int userId = (int) SPUtils.get(BookListDetailActivity.this, "shopId", -1);
            NetUtils.shareT(BookListDetailActivity.this, userId, id, share_media.toString(), 8);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so that it sees results from screens it
        // started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void showMorePop() {
        if (mode == null || shareUrl == null)
            return;
        // Prevents a second popup from stacking over the first if the button is tapped while one
        // is showing.
        if (popupWindow != null && popupWindow.isShowing())
            return;
        View morePopView = LayoutInflater.from(this).inflate(R.layout.yp_more_pop, null);
        popupWindow = new PopupWindow(morePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // close it. That close then reaches onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(morePopView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(this);//设置消失监听
        setOnPopupViewClick(morePopView);
        setBackgroundAlpha(0.5f);//设置屏幕透明度
    }

    private void setOnPopupViewClick(View mMenuView) {
        wx1 = (LinearLayout) mMenuView.findViewById(R.id.wx1);
        wx2 = (LinearLayout) mMenuView.findViewById(R.id.wx2);
        qq1 = (LinearLayout) mMenuView.findViewById(R.id.qq1);
        wb1 = (LinearLayout) mMenuView.findViewById(R.id.wb1);
        noOther = (LinearLayout) mMenuView.findViewById(R.id.noOther);
        // The noOther section is hidden, which leaves the four platform items as the popup's only
        // click targets.
        noOther.setVisibility(View.GONE);


        wx1.setOnClickListener(this);
        wx2.setOnClickListener(this);
        qq1.setOnClickListener(this);
        wb1.setOnClickListener(this);


    }

    @Override
    public void doBusiness(Context mContext) {
        setTranspantBar();
        // When the Intent has no "id" the value is -1, and it is still posted as-is.
        id = getIntent().getIntExtra("id", -1);
        init();
    }

    private void init() {
        // The request is tagged with this activity so that OkGo can find it by tag.
        OkGo.post("http://app.booklisten.example/bookList/findById" + Utils.appendURL(this))
                .tag(this)
                .params("id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.logTo("sss=" + s);
                        // Only replies that StatusUtils accepts are parsed. Any other reply leaves
                        // mode null and the loading indicator visible, because avi.hide runs only
                        // in showUi.
                        if (StatusUtils.getIsStatus(s)) {
                            JsonData(s);
                        }
                    }
                });

    }

    /**
     * Reads result.productBookList, result.products and result.shareUrl in that order. If a later
     * key is missing, the JSONException is printed and showUi is skipped, but mode may already be
     * set.
     */
    private void JsonData(String resData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(resData);
            mode = JSON.parseObject(jsonObject.getJSONObject("result").getJSONObject("productBookList").toString(), ProductMode.class);
            JSONArray array = jsonObject.getJSONObject("result").getJSONArray("products");
            shareUrl = jsonObject.getJSONObject("result").getString("shareUrl");

            ArrayList<BookListBean> listBookListBeans = (ArrayList<BookListBean>) JSON.parseArray(array.toString(), BookListBean.class);
            showUi(mode, listBookListBeans);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showUi(ProductMode mode, ArrayList<BookListBean> listBookListBeans) {
        courseName.setText(mode.getName());
        courseIntro.setText(mode.getInstr());
        // The book count is shown as 共N本; for example, 12 gives 共12本.
        booklistCount.setText("共" + mode.getBookCount() + "本");

        // The banner height is 0.53 of the screen width, truncated: a 1080 px screen gives 572 px
        // (1080 × 0.53 = 572.4). The cast requires imgGroup's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) imgGroup.getLayoutParams());
        params.width = getScreenWidth();
        params.height = (int) (getScreenWidth() * 0.53);
        imgGroup.setLayoutParams(params);

        Glide.with(MyApplication.getContext())
                .load(mode.getDetailPhoto())
                .placeholder(R.drawable.book_def_c)
                .error(R.drawable.book_def_c)
                .into(img);
        title.setText(mode.getName());


        // Passes the constant 8 and the list id from mode to AdBookAdapter, alongside the parsed
        // books.
        AdBookAdapter adapter = new AdBookAdapter(this, listBookListBeans, 8, mode.getBookListId());
        lv.setAdapter(adapter);
        // Must run after setAdapter because it reads the adapter back. It gives the ListView the
        // height of all its rows, so the enclosing NestedScrollView scrolls the whole page.
        setSelLvHeight(lv);
        avi.hide();

    }

    /**
     * Builds each row through getView with no recycled view, measures it unconstrained and adds up
     * the heights; three rows of 120 px give 360 px. Returns with no change when there is no
     * adapter. The 10 px side margins require the params to be MarginLayoutParams.
     */
    private void setSelLvHeight(ListView lv) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter == null)
            return;
        int common_height = 0;
        for (int i = 0; i < lv.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            common_height += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = common_height;
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 0, 10, 0);
        lv.setLayoutParams(params);
    }

    /**
     * Returns the width in pixels of the default display, looked up through the application
     * context.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) MyApplication.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it behind the popup and 1 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


}
