/*
 * Holds a ranking entry's link, description, title and user photo, all read-only strings with no
 * setters.
 */
package com.bratetia.xjlisten.mode;

/**
 * 推广排行(/user/expandStatistics rangking)
 */
public class RankingMode {
    private String rankingUrl;
    private String descr;
    private String title;
    private String rankUserPhoto;

    public String getRankingUrl() {
        return rankingUrl;
    }

    public String getDescr() {
        return descr;
    }

    public String getTitle() {
        return title;
    }

    public String getRankUserPhoto() {
        return rankUserPhoto;
    }
}
