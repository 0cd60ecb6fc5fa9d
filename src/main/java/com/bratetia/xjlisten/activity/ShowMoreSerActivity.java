/*
 * Declares an activity on the BaseActivity lifecycle with every hook empty: it binds layout id 0,
 * supplies no view, and sets up no views, listeners or startup work.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bratetia.xjlisten.BaseActivity;

public class ShowMoreSerActivity extends BaseActivity {
    @Override
    public int bindLayout() {
        return 0;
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

    }

    @Override
    public void setListener() {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }


}
