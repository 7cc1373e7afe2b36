/*
 * Holds one answered question of a saved exam as a plain row object that ExamRecordDao reads and
 * writes column by column. A record points at its question through questionid and at its exam
 * through resultid, the key of an ExamResult row.
 */
package com.symezo.subjectone.database.entity;

import java.io.Serializable;

/**
 * The answer to one question of a saved exam, table exam_record. anserstate: 1 right, -1
 * wrong, 0 no answer; resultid: the _id of its exam_result row.
 */
public class ExamRecord implements Serializable {
    /**
     * ExamQuestions keeps an ExamRecord in its serialized screen state, so this class has to stay
     * Serializable with a fixed version.
     */
    private static final long serialVersionUID = 1L;

    /** column _id */
    private Long id;
    private Integer questionid;
    private Integer cartype;
    private Integer subject;
    private Integer chapterid;
    private String answer;
    private String selectedanswer;
    private Integer anserstate;
    private Long resultid;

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

    public Integer getAnswerResult() {
        return anserstate;
    }

    public void setAnswerResult(Integer anserstate) {
        this.anserstate = anserstate;
    }

    /**
     * Holds ExamResult.getId(), which is only set once that result has been inserted, so the
     * result row has to be written before its records.
     */
    public Long getExamResultId() {
        return resultid;
    }

    public void setExamResultId(Long resultid) {
        this.resultid = resultid;
    }
}
