// Stand-in for Netease QR scan (com.netease.scan.ui), not served.
package com.netease.scan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.scan.IScanModuleCallBack;
import com.netease.scan.QrScan;
import com.netease.scan.QrScanConfiguration;

/**
 * 扫码页：没有相机，二维码内容手动输入，点确定当作扫到的结果
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QrScanConfiguration config = QrScan.getInstance().getConfig();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(config != null ? config.getTitleText() : "扫一扫");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config != null ? config.getTitleTextSize() : 18);
        final EditText input = new EditText(this);
        input.setHint(config != null && !TextUtils.isEmpty(config.getTipText()) ? config.getTipText() : "输入二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                IScanModuleCallBack callBack = QrScan.getInstance().getCallBack();
                if (text.length() == 0 || callBack == null) {
                    return;
                }
                callBack.OnReceiveDecodeResult(CaptureActivity.this, text);
            }
        });
        root.addView(title);
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }
}
