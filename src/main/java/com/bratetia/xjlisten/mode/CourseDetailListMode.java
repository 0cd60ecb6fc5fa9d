/*
 * Mutable course chapter holding a numeric id, a name, a video address and an HTML body, each with
 * a getter and setter.
 */
package com.bratetia.xjlisten.mode;

/**
 * 课程章节(/bookCourse/chapterDetail),content 为 html
 */
public class CourseDetailListMode {
    /**
     * Defaults to 0 when no value has been assigned.
     */
    private int chapterId;
    private String name;
    private String resUrl;      //视频地址
    private String content;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
