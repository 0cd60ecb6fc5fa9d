/*
 * Read-only record of a user's learning stats, with every field a String. It holds an overall
 * experience value, a duration and an update time. Then, for each of six kinds (article, audio,
 * comment, share, support and video), it holds a count, a highest record and a date.
 */
package com.bratetia.xjlisten.mode;

/**
 * 学习经历(/user/experience userExperience):各项次数、最高纪录和日期
 */
public class UserExperience {
    /**
     * Every numeric value here is a String, so arithmetic or comparison needs parsing first. A
     * missing value comes back null, not 0.
     */
    private String experience;
    /**
     * Unit and format are not fixed by this class; the value is passed through unchanged.
     */
    private String duration;
    private String updateTime;
    /**
     * Each activity kind repeats the same Number, HighestRecord and Date triple. Adding a kind
     * means adding all three fields and getters in that pattern.
     */
    private String articleNumber;
    private String articleHighestRecord;
    private String articleDate;
    private String audioNumber;
    private String audioHighestRecord;
    private String audioDate;
    private String commentNumber;
    private String commentHighestRecord;
    private String commentDate;
    private String shareNumber;
    private String shareHighestRecord;
    private String shareDate;
    private String supportNumber;
    private String supportHighestRecord;
    private String supportDate;
    private String videoNumber;
    private String videoHighestRecord;
    private String videoDate;

    /**
     * Returns the raw text as stored, with no formatting or default applied.
     */
    public String getExperience() {
        return experience;
    }

    public String getDuration() {
        return duration;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public String getArticleHighestRecord() {
        return articleHighestRecord;
    }

    public String getArticleDate() {
        return articleDate;
    }

    public String getAudioNumber() {
        return audioNumber;
    }

    public String getAudioHighestRecord() {
        return audioHighestRecord;
    }

    public String getAudioDate() {
        return audioDate;
    }

    public String getCommentNumber() {
        return commentNumber;
    }

    public String getCommentHighestRecord() {
        return commentHighestRecord;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getShareNumber() {
        return shareNumber;
    }

    public String getShareHighestRecord() {
        return shareHighestRecord;
    }

    public String getShareDate() {
        return shareDate;
    }

    public String getSupportNumber() {
        return supportNumber;
    }

    public String getSupportHighestRecord() {
        return supportHighestRecord;
    }

    public String getSupportDate() {
        return supportDate;
    }

    public String getVideoNumber() {
        return videoNumber;
    }

    public String getVideoHighestRecord() {
        return videoHighestRecord;
    }

    public String getVideoDate() {
        return videoDate;
    }
}
