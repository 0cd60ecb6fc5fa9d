/*
 * Caches one bookshelf row's views; BookShelfAdapter stores it as the row's tag and reads it back
 * on reuse.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BookShelfHolder {
    RelativeLayout imgGroup;
    ImageView img;
    TextView title;
    LinearLayout toDetail;
    TextView bookProgress;

}
