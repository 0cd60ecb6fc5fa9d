/*
 * Holds a subject's id and name as read-only values with no setters.
 */
package com.bratetia.xjlisten.mode;

/**
 * 纪录片专题(/subject/findAll)
 */
public class SubjectMode {
    private int subjectId;
    private String name;

    public int getSubjectId() {
        return subjectId;
    }

    public String getName() {
        return name;
    }
}
