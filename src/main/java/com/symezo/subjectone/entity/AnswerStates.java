package com.symezo.subjectone.entity;

/**
 * Carried by event 1001 when a practice question is answered: the question's state before and
 * after the answer (1 right, -1 wrong, 0 not answered), so the right and wrong counts can move it
 * from one to the other instead of counting it twice.
 */
public class AnswerStates {

    private int oldState;
    private int newState;

    public int getOldState() {
        return oldState;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    public int getNewState() {
        return newState;
    }

    public void setNewState(int newState) {
        this.newState = newState;
    }
}
