package com.symezo.subjectone.database.entity;

import java.io.Serializable;

/**
 * A question of the bundled bank, table exam_questions. The fields after analysis are no
 * columns: they hold the answer given on screen and the collection state while a screen runs,
 * and travel with the question when it is saved as state.
 */
public class ExamQuestions implements Serializable {
    private static final long serialVersionUID = 1L;

    /** column questionid, the key */
    private Integer questionid;
    private String question;
    private String optiona;
    private String optionb;
    private String optionc;
    private String optiond;
    /** asset one/<image>.webp, null when the question has no picture */
    private String image;
    /** 0 true/false (A/B), 1 single choice (A-D) */
    private Integer type;
    /** the right option letter, A to D */
    private String answer;
    private Integer chapterid;
    /** special class id */
    private String classid;
    private Integer cartype;
    private Integer subject;
    /** HTML */
    private String analysis;
    /** answer given in an exam or read back for the paper review */
    private ExamRecord examRecord;
    /** answer given in practice */
    private ExerciseRecord exerciseRecord;
    private boolean answered;
    /** null = not looked up yet */
    private Boolean collected;
    private String chapterName;
    private Integer questionNo;

    public Integer getQuestionid() {
        return questionid;
    }

    public void setQuestionid(Integer questionid) {
        this.questionid = questionid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptionA() {
        return optiona;
    }

    public void setOptionA(String optiona) {
        this.optiona = optiona;
    }

    public String getOptionB() {
        return optionb;
    }

    public void setOptionB(String optionb) {
        this.optionb = optionb;
    }

    public String getOptionC() {
        return optionc;
    }

    public void setOptionC(String optionc) {
        this.optionc = optionc;
    }

    public String getOptionD() {
        return optiond;
    }

    public void setOptionD(String optiond) {
        this.optiond = optiond;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getChapterId() {
        return chapterid;
    }

    public void setChapterId(Integer chapterid) {
        this.chapterid = chapterid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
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

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public ExamRecord getExamRecord() {
        return examRecord;
    }

    public void setExamRecord(ExamRecord examRecord) {
        this.examRecord = examRecord;
    }

    public ExerciseRecord getExerciseRecord() {
        return exerciseRecord;
    }

    public void setExerciseRecord(ExerciseRecord exerciseRecord) {
        this.exerciseRecord = exerciseRecord;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public Boolean getCollected() {
        return collected;
    }

    public void setCollected(Boolean collected) {
        this.collected = collected;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public Integer getQuestionNo() {
        return questionNo;
    }
}
