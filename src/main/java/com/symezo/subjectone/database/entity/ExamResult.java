/*
 * One exam summary row, written and read by ExamResultDao. The records of that exam carry its _id
 * as their resultid.
 */
package com.symezo.subjectone.database.entity;

import java.io.Serializable;

/**
 * One finished exam, table exam_result. quesitionids and wrongids hold question ids joined
 * by ";"; duration in seconds; time the date in milliseconds.
 */
public class ExamResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /** column _id, filled by insert */
    private Long id;
    /**
     * The int and long fields map to NOT NULL columns, so a field never set is stored as 0 rather
     * than null.
     */
    private int cartype;
    private int subject;
    /**
     * For three questions the text reads like "12;57;301"; wrongids is written in the same form.
     */
    private String quesitionids;
    private String wrongids;
    private int score;
    /**
     * A 45-minute exam is stored as 2700.
     */
    private int duration;
    private long time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCartype() {
        return cartype;
    }

    public void setCartype(int cartype) {
        this.cartype = cartype;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public String getQuestionIds() {
        return quesitionids;
    }

    public void setQuestionIds(String quesitionids) {
        this.quesitionids = quesitionids;
    }

    public String getWrongQuestionIds() {
        return wrongids;
    }

    public void setWrongQuestionIds(String wrongids) {
        this.wrongids = wrongids;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getExamDate() {
        return time;
    }

    public void setExamDate(long time) {
        this.time = time;
    }
}
