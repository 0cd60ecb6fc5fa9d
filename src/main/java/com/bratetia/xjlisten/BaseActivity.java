/*
 * Base screen that fixes the setup order for every subclass. onCreate adds the instance to a
 * static list of live screens, reads the launch extras and applies the translucent status bar
 * flag. It then sets the content view and calls the view, listener and business hooks, in that
 * order. Clicks on any view that uses the activity as its listener are forwarded to widgetClick.
 * The shared list lets finishAll close every registered screen, and onDestroy removes each
 * instance again.
 */
package com.bratetia.xjlisten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：onCreate 依次调用 initParms、设置布局、initView、setListener、doBusiness
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    // 存活的界面，finishAll 用
    private static final List<Activity> activities = new ArrayList<>();
    // 是否沉浸状态栏
    private boolean isSteepStatusBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        // initParms runs before the status-bar check below, so a subclass can call
        // setSteepStatusBar(false) there and still affect this screen.
        initParms(getIntent().getExtras());
        if (isSteepStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // A view from bindView takes priority. bindLayout is used only when bindView returns null;
        // if bindLayout also returns 0, no content is set and initView receives null.
        View contentView = bindView();
        if (contentView != null) {
            setContentView(contentView);
        } else if (bindLayout() != 0) {
            setContentView(bindLayout());
            // With a layout id, the inflated root is recovered as the first child of the system
            // content frame, so initView gets the root view in both branches.
            contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        initView(contentView);
        setListener();
        doBusiness(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    public abstract int bindLayout();

    public abstract View bindView();

    public abstract void initParms(Bundle parms);

    public abstract void initView(View view);

    public abstract void setListener();

    public abstract void doBusiness(Context mContext);

    public abstract void widgetClick(View v);

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int resId) {
        // The cast is unchecked: asking for the wrong view type fails with a ClassCastException
        // where the result is assigned, not here.
        return (T) super.findViewById(resId);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    // 跳转并关闭当前界面
    public void startAcAndEnd(Class<?> clz) {
        startActivity(clz);
        finish();
    }

    // 关闭所有界面
    public void finishAll() {
        // Loops over a copy and then clears the list, so the onDestroy removals that follow each
        // finish find nothing left to remove.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    // 透明状态栏
    public void setTranspantBar() {
        ImmersionBar.with(this).transparentStatusBar().init();
    }

    public void setSteepStatusBar(boolean isSteepStatusBar) {
        this.isSteepStatusBar = isSteepStatusBar;
    }

    // 隐藏软键盘
    public void downBaseSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so the call is skipped.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
