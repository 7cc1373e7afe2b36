/*
 * Each row puts one question in the mistake list or the collection list, and the two lists share
 * this table, told apart by mc alone. Unlike the other entities this class is not Serializable.
 */
package com.symezo.subjectone.database.entity;

/**
 * A mistake (mc 0) or a collected question (mc 1), table mistake_collection.
 */
public class MistakeCollection {
    /** column _id */
    private Long id;
    private Integer questionid;
    private Integer cartype;
    private Integer subject;
    private Integer chapterid;
    private String classid;
    /**
     * questionno and chaptername mirror the questionNo and chapterName fields of ExamQuestions,
     * which are not columns of the bank, so the row keeps them itself.
     */
    private Integer questionno;
    private String chaptername;
    /** 0 mistake, 1 collection */
    private Integer mc;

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
        // Integer.valueOf throws NumberFormatException on null or on text that is not a whole
        // number, such as "3a"; "12" is stored as 12.
        this.chapterid = Integer.valueOf(chapterid);
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public Integer getQuestionNo() {
        return questionno;
    }

    public void setQuestionNo(Integer questionno) {
        this.questionno = questionno;
    }

    public String getChapterName() {
        return chaptername;
    }

    public void setChapterName(String chaptername) {
        this.chaptername = chaptername;
    }

    /**
     * Reads mc; filtering on it is what separates the two lists.
     */
    public Integer getCollectType() {
        return mc;
    }

    public void setCollectType(Integer mc) {
        this.mc = mc;
    }
}
