// Stand-in for ShadowHelper (cn.davidsu.library), not served.
package cn.davidsu.library;

/**
 * 阴影背景的参数
 */
public class ShadowConfig {

    public static class Builder {
        int color = 0xffffffff;
        int shadowColor = 0x33000000;
        int shadowRadius;
        int offsetY;

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }
    }
}
