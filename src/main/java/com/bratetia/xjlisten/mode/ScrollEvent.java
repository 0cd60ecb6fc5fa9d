/*
 * Carries one int scroll orientation value, set by the constructor and replaceable through its
 * setter, with no validation.
 */
package com.bratetia.xjlisten.mode;

public class ScrollEvent {

    private int scrollOrention;

    public ScrollEvent(int scrollOrention) {
        this.scrollOrention = scrollOrention;
    }

    public int getScrollOrention() {
        return scrollOrention;
    }

    public void setScrollOrention(int scrollOrention) {
        this.scrollOrention = scrollOrention;
    }
}
