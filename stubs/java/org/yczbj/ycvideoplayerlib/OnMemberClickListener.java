// Stand-in for ycvideoplayerlib (org.yczbj.ycvideoplayerlib), not served.
package org.yczbj.ycvideoplayerlib;

/**
 * 试看结束后会员提示的点击回调
 */
public interface OnMemberClickListener {
    void onClick(int type);
}
