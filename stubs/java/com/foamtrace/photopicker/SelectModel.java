// Stand-in for photopicker (com.foamtrace.photopicker), not served.
package com.foamtrace.photopicker;

/**
 * 选图模式：单选
 */
public enum SelectModel {
    SINGLE
}
