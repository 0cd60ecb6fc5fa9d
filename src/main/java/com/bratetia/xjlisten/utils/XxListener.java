/*
 * Callback interface with a single no-argument method, xxListener.
 */
package com.bratetia.xjlisten.utils;

public interface XxListener {
    public void xxListener();
}
