package com.symezo.subjectone.speech.tts;

/**
 * Reads a question aloud. The exam, paper review and practice screens each own one and hand it to
 * their pager adapter; they stop and release it when they are destroyed.
 */
public interface SpeechController {

    /** Speaks the text. */
    void speak(String text);

    /** Stops what is being spoken. */
    void stop();

    /** Frees the engine; the controller is not used afterwards. */
    void release();

    /** True while a text is being spoken (or waits for the engine to start). */
    boolean isSpeaking();
}
