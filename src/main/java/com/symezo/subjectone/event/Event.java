/*
 * Message with an integer code and optional payload; withCode stores an empty string, so code-only
 * events carry no null data.
 */
package com.symezo.subjectone.event;

public class Event {

    int code;
    Object data;

    private Event(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static Event withCode(int code) {
        return new Event(code, "");
    }

    public static Event withData(int code, Object data) {
        return new Event(code, data);
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
