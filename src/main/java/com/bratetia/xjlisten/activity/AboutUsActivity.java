/*
 * Shows the about screen: the installed app's version name and a line of text whose two bracketed
 * agreement titles are clickable links. initView looks up the views and setListener wires the back
 * arrow. doBusiness reads the fields initView set, styles the status bar, fills in the version and
 * then builds the link text in initCb. The status bar styling started in doBusiness is released
 * again in onDestroy.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;

public class AboutUsActivity extends BaseActivity{


    @Override
    public int bindLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }
    private ImageView back;
    private TextView version;
    private TextView tvAlreadyRead;
    @Override
    public void widgetClick(View v) {
        finish();
    }

    @Override
    public void initView(View view) {
        back= (ImageView) $(R.id.back);
        version= (TextView) $(R.id.version);
        tvAlreadyRead= (TextView) $(R.id.tvAlreadyRead);
    }

    /**
     * Index example: 动听新疆 takes indices 0 to 3, so the first bracketed title spans 4 to 11 and the
     * span ends before the 和 at 12. The second title spans 13 to 18, the last index of the
     * 19-character string, so changing the text means recomputing both ranges.
     */
    private void initCb(){
        String contentText = "动听新疆《服务使用协议》和《隐私政策》";
        SpannableString spannableStringBuilder = new SpannableString(contentText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(ServiceUsageAgreementActivity.class);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(AboutUsActivity.this,R.color.txt_red));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan,4,12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(PrivacyPolicyActivity.class);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(AboutUsActivity.this,R.color.txt_red));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan1,13,19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvAlreadyRead.setText(spannableStringBuilder);
        // Without LinkMovementMethod the spans are still drawn, but touches on them never reach
        // onClick.
        tvAlreadyRead.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        String versionName = "";

        PackageInfo pkg = getPackageInfo(this);
        versionName += pkg.versionName;
        version.setText(versionName);
        initCb();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
    /**
     * Looks up this app's own package entry; any exception is printed and null is returned
     * instead.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
