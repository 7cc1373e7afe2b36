package com.symezo.subjectone.speech;

/**
 * Settings of the speech controller beyond the synthesizer parameters
 * (AppHelper.getSpeechParams). Every screen passes {@link #defaults}, which adds nothing to those
 * parameters.
 */
public final class SpeechSettings {

    public static final SpeechSettings defaults = new SpeechSettings();

    private SpeechSettings() {
    }
}
