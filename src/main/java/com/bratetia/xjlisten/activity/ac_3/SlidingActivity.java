/*
 * Base activity that creates a SlidingLayout and binds it to itself right after super.onCreate.
 * Subclasses can skip this step by overriding enableSliding to return false. The default return
 * value is true.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bratetia.xjlisten.view.rightclose.SlidingLayout;

public abstract class SlidingActivity extends AppCompatActivity {

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(enableSliding()){
            SlidingLayout slidingLayout = new SlidingLayout(this);
            slidingLayout.bindActivity(this);
        }
    }

    protected boolean enableSliding() {
        return true;
    }
}
