// Stand-in for Netease QR scan (com.netease.scan), not served.
package com.netease.scan;

import android.content.Context;

/**
 * 扫码页的标题和提示文字；相机取景框相关的设置这里没有取景框，只接收不用
 */
public class QrScanConfiguration {

    private final String titleText;
    private final int titleTextSize;
    private final String tipText;

    private QrScanConfiguration(Builder builder) {
        titleText = builder.titleText;
        titleTextSize = builder.titleTextSize;
        tipText = builder.tipText;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public String getTipText() {
        return tipText;
    }

    public static class Builder {
        private String titleText = "扫一扫";
        private int titleTextSize = 18;
        private String tipText = "";

        public Builder(Context context) {
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        public Builder setTitleHeight(int titleHeight) {
            return this;
        }

        public Builder setTitleTextColor(int color) {
            return this;
        }

        public Builder setTipTextSize(int size) {
            return this;
        }

        public Builder setTipMarginTop(int marginTop) {
            return this;
        }

        public Builder setTipTextColor(int color) {
            return this;
        }

        public Builder setSlideIcon(int resId) {
            return this;
        }

        public Builder setAngleColor(int color) {
            return this;
        }

        public Builder setMaskColor(int color) {
            return this;
        }

        public Builder setScanFrameRectRate(float rate) {
            return this;
        }

        public QrScanConfiguration build() {
            return new QrScanConfiguration(this);
        }
    }
}
