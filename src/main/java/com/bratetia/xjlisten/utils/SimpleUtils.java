/*
 * Static helpers shared across screens: login state, sizing lists that sit inside scrolling
 * layouts, a spinning-icon animation, routing a product to its detail screen, and one-way posts
 * through NetUtils. Product routing takes two steps. jumpType turns the server's type fields into
 * one route code, then productJump maps that code to an activity and adds the product id. Helpers
 * that start activities from MyApplication.getContext() add FLAG_ACTIVITY_NEW_TASK.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.JdDetailListActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.mode.BookShlfMode;
import com.lzy.okgo.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 常用方法：登录判断、界面尺寸、产品跳转，以及不需要处理结果的记录请求
 */
public class SimpleUtils {

    // jumpType 的结果
    private static final int AUDIO = 1, VIDEO = 2, AUDIO_SET = 3, VIDEO_SET = 4, ARTICLE = 5, MUSIC = 9;

    public static boolean checkLogin() {
        return (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
    }

    public static void toLogin() {
        Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
        // The application context has no activity task of its own, so starting an activity from it
        // needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth() {
        return ScreenUtil.getScreenWidth(MyApplication.getContext());
    }

    // 测量 view，isHeight 为 false 时返回宽度
    public static int getViewHeight(View view, boolean isHeight) {
        // The UNSPECIFIED constant used as a whole spec means size 0 in mode UNSPECIFIED, so the
        // view reports its unconstrained size rather than the size it has in the layout.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return isHeight ? view.getMeasuredHeight() : view.getMeasuredWidth();
    }

    public static void setGridviewHeight(int numColumns, GridView gridView) {
        // The column count is set before measuring because the number of rows, and so the total
        // height, depends on it.
        gridView.setNumColumns(numColumns);
        fitHeight(gridView);
    }

    public static void setListViewHeightBasedOnChildren(GridView gridView) {
        fitHeight(gridView);
    }

    public static void setSelLvHeight(ListView listView) {
        fitHeight(listView);
    }

    // 嵌在滚动布局里的列表按全部条目的高度展开
    private static void fitHeight(AbsListView view) {
        // Before the first layout getWidth is 0, so the screen width is used instead. The measured
        // height then assumes the list spans the full screen width.
        int width = view.getWidth() > 0 ? view.getWidth() : getScreenWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet attached may have no layout params, so a MATCH_PARENT one is created to
        // carry the height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // With the full content height fixed, the list no longer scrolls by itself; the enclosing
        // scroll container scrolls all of it.
        lp.height = view.getMeasuredHeight();
        view.setLayoutParams(lp);
    }

    // 换一批图标转动
    public static void starRotate(ImageView imageView) {
        // Pivots of 0.5 relative to the view itself turn the icon around its center, one turn
        // every 500 ms with a steady speed, repeating until stopRotate.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);
    }

    public static void stopRotate(ImageView imageView) {
        // Clearing the animation ends the infinite rotation and leaves the icon unrotated.
        imageView.clearAnimation();
    }

    /**
     * type：产品类型，同 TagListActivity：1 音频，2 文章，3 视频，4 精读，9 音乐；多套（isMultiset 1）听书进选集列表，多集视频（isSingular > 1）和单套精读进精读视频
     */
    public static int jumpType(int isSingular, int isMultiset, int type) {
        // The checks run in order, so music and article win whatever the other flags are. Type 3
        // with isSingular 4 gives VIDEO_SET (4). Type 4 with isMultiset 0 also gives VIDEO_SET.
        // Type 4 with isMultiset 1 falls through to AUDIO_SET (3). Type 1 gives AUDIO_SET when
        // isMultiset is 1, otherwise AUDIO (1). Any other type also reaches the last line.
        if (type == MUSIC) return MUSIC;
        if (type == 2) return ARTICLE;
        if (type == 3) return isSingular > 1 ? VIDEO_SET : VIDEO;
        if (type == 4 && isMultiset == 0) return VIDEO_SET;
        return isMultiset == 1 ? AUDIO_SET : AUDIO;
    }

    public static void productJump(Context context, int from, int jumpType, int productId, int categoryId, String params) {
        // Overload for entries not opened from a class; -1 is passed on as the clumId extra.
        productJump(context, from, jumpType, productId, categoryId, params, -1);
    }

    // columnId：从班级（栏目）进入时的班级 id，否则 -1
    public static void productJump(Context context, int from, int jumpType, int productId, int categoryId, String params, int columnId) {
        Intent intent = new Intent();
        // Only the default branch (AUDIO and any unknown code) gets from, categoryId, params and
        // columnId. AUDIO_SET gets only from, under fromWhere, and the other screens get only the
        // id. For example, code 4 opens JDSpActivity with just the id.
        switch (jumpType) {
            case VIDEO:
                intent.setClass(context, ShowSpActivity.class);
                break;
            case VIDEO_SET:
                intent.setClass(context, JDSpActivity.class);
                break;
            case AUDIO_SET:
                intent.setClass(context, JdDetailListActivity.class);
                intent.putExtra("fromWhere", from);
                break;
            case MUSIC:
                intent.setClass(context, MusicDetailActivity.class);
                break;
            case ARTICLE:
                intent.setClass(context, ShowWzActivity.class);
                break;
            default:
                intent.setClass(context, AudioDetailActivity.class);
                intent.putExtra("type", from);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("params", params);
                intent.putExtra("clumId", columnId);
                break;
        }
        intent.putExtra("id", productId);
        // NEW_TASK lets callers pass a context that is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 加入书架
    public static void addShlef(String name, int productId, String bookPhoto, int isCombines, int resType) {
        // Uses 0 for isMultiset.
        addShlef(name, productId, bookPhoto, isCombines, resType, 0);
    }

    public static void addShlef(String name, int productId, String bookPhoto, int isCombines, int resType, int isMultiset) {
        // Only a reply with status 1 triggers the refresh event. A failed request or an unreadable
        // body (status -1 from getIsStatus) does nothing.
        NetUtils.post(MyApplication.getContext(), "/bookShelf/add", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // 书架页重新加载
                if (StatusUtils.getIsStatus(s)) {
                    EventBus.getDefault().post(new BookShlfMode());
                }
            }
        }, "name", name, "productId", productId,
                "bookPhoto", bookPhoto, "isCombines", isCombines, "resType", resType, "isMultiset", isMultiset);
    }

    // 产品点赞，op：1 点赞 2 取消
    public static void product_support(int op, int productId) {
        // One-way request with no callback, so the server's reply is never checked.
        NetUtils.post(MyApplication.getContext(), "/product/productSupport", "productId", productId, "type", op);
    }

    // 向当前图书馆推荐这本书
    public static void productTj(String isbn, int productId) {
        // shopId is read from SPUtils, with 1 passed as the default value.
        NetUtils.post(MyApplication.getContext(), "/borrow/recommendBook", "isbn", isbn, "productId", productId,
                "shopId", SPUtils.get(MyApplication.getContext(), "shopId", 1));
    }

    // 上传播放进度，percent 为百分数文本，position 为毫秒
    public static void upRecord(int productId, int resourceId, int categoryId, String percent, long position, int type) {
        // Values are sent as given: percent under the server's progress field and position as a
        // long.
        NetUtils.post(MyApplication.getContext(), "/user/addPlayRecord", "productId", productId, "resourceId", resourceId,
                "categoryId", categoryId, "progress", percent, "position", position, "type", type);
    }

    // 播放列表的产品类型转为收听记录类型：9 音乐，其余为听书 1
    public static int typeToType(int type) {
        // Example: 9 stays 9; 1, 2, 3 or any other value becomes 1.
        return type == MUSIC ? MUSIC : AUDIO;
    }

    // 图片点击记录
    public static void clickRecord(int imgType, int imgId) {
        NetUtils.post(MyApplication.getContext(), "/user/clickRecord", "imgType", imgType, "imgId", imgId);
    }

    // 读卡签到
    public static void checkReadCard(int shopId) {
        NetUtils.post(MyApplication.getContext(), "/readCard/checkReadCard", "shopId", shopId);
    }

    // 记录启动次数
    public static void startApp() {
        // No parameters; each call sends one request, so it should run once per app start.
        NetUtils.post(MyApplication.getContext(), "/user/startApp");
    }
}
