/*
 * Shows a consent screen and returns the user's choice to the caller. Its text holds two tappable
 * links, to the service agreement and the privacy policy, built as clickable spans over fixed
 * character ranges of one string. Agreeing stores the flag through SPUtils. Both buttons finish
 * with RESULT_OK and an "agreePrivacy" extra. The back key is swallowed, so back cannot dismiss
 * the screen.
 */
package com.bratetia.xjlisten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.SPUtils;

public class PrivacyActivity extends AppCompatActivity {

    @BindView(R.id.tv_readMe)
    TextView tvReadMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // Fills tvReadMe and wires the two buttons. It has to follow setContentView so the views
        // exist.
        ButterKnife.bind(this);

        ImmersionBar.with(this).transparentStatusBar().
                statusBarDarkFont(true).
                init();

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);

        String read = "查看《服务使用协议》和《隐私政策》";
        SpannableString spanString = new SpannableString(read);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PrivacyActivity.this, ServiceUsageAgreementActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PrivacyActivity.this, R.color.txt_red));
                ds.setUnderlineText(false);//去除下划线
            }
        };
        // Offsets 2 to 10 (end exclusive) cover 《服务使用协议》, brackets included. Changing the text
        // means recomputing these offsets and those of the second span.
        spanString.setSpan(clickableSpan, 2, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PrivacyActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PrivacyActivity.this, R.color.txt_red));
                ds.setUnderlineText(false);//去除下划线
            }
        };
        // Offsets 11 to 17 cover 《隐私政策》, which ends the 17-character string.
        spanString.setSpan(clickableSpan2, 11, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvReadMe.setText(spanString);
        // Without LinkMovementMethod the TextView does not pass taps to the clickable spans.
        tvReadMe.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.tv_disAgree, R.id.tv_agree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_disAgree:
                // The launching intent is reused as the result intent.
                Intent intent = getIntent();
                intent.putExtra("agreePrivacy", false);
                // Both answers return RESULT_OK, so the caller tells them apart by the extra.
                // Declining stores nothing.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_agree:
                //同意
                SPUtils.put(PrivacyActivity.this, "agreePrivacy", true);
                Intent intent2 = getIntent();
                intent2.putExtra("agreePrivacy", true);
                setResult(RESULT_OK, intent2);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen can only be left through the two buttons.
        if (KeyEvent.KEYCODE_BACK == keyCode)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
