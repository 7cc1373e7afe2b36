package com.symezo.subjectone.database.entity;

import java.io.Serializable;

/**
 * The latest practice answer to one question, table exercise_record. _id is the question id
 * followed by the vehicle type, so a later answer replaces the row. state: 1 right, -1 wrong,
 * 0 no answer.
 */
public class ExerciseRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /** column _id */
    private Long id;
    private Integer questionid;
    private Integer cartype;
    private Integer subject;
    private Integer chapterid;
    private String classid;
    private String answer;
    private String selectedanswer;
    private Integer state;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getQuestionid() {
        return questionid;
    }

    public void setQuestionid(Integer questionid) {
        this.questionid = questionid;
    }

    public Integer getCartype() {
        return cartype;
    }

    public void setCartype(Integer cartype) {
        this.cartype = cartype;
    }

    public Integer getSubject() {
        return subject;
    }

    public void setSubject(Integer subject) {
        this.subject = subject;
    }

    public Integer getChapterid() {
        return chapterid;
    }

    public void setChapterid(Integer chapterid) {
        this.chapterid = chapterid;
    }

    /** the chapter as text, as the practice pager passes the chapter it was opened with */
    public void setChapterid(String chapterid) {
        this.chapterid = Integer.valueOf(chapterid);
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSelectedAnswer() {
        return selectedanswer;
    }

    public void setSelectedAnswer(String selectedanswer) {
        this.selectedanswer = selectedanswer;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
