/*
 * Activity that sets activity_videoshow as its content view in onCreate and does no other setup.
 */
package com.bratetia.xjlisten.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetia.xjlisten.R;

public class VideoShowActivity extends AppCompatActivity{
    private TextView spTitle;
    private ImageView back;
    private boolean  isPause,isPlay;
    private View topView;
    String videoTitle = "";
    String videoUrl = "";
    String videoImg = "";
    /**
     * The id defaults to -1, and the strings default to empty, not null.
     */
    int videoId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoshow);

    }
}
