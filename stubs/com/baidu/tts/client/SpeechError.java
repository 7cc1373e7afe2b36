/*
 * Stand-in for the speech synthesis SDK's error (com.baidu.tts.client), which no registry
 * serves: a code and a description.
 */
package com.baidu.tts.client;

public class SpeechError {
    public final int code;
    public final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
