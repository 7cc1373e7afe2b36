package com.symezo.subjectone.speech.tts;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.symezo.subjectone.speech.SpeechSettings;

import java.util.Map;

/**
 * What a BaiduSpeechController is built from: the synthesizer parameters (AppHelper.getSpeechParams)
 * and the listener that gets the synthesizer's callbacks. The speech service's app id, api key and
 * secret key and the settings are taken as the screens pass them and not kept: the stand-in in
 * stubs/ speaks on the device and does not use them.
 */
public class SpeechConfig {

    private final Map<String, String> params;
    private final SpeechSynthesizerListener listener;

    public SpeechConfig(String appId, String apiKey, String secretKey, SpeechSettings settings,
                        Map<String, String> params, SpeechSynthesizerListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }
}
