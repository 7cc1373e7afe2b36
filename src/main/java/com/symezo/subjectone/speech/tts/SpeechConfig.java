package com.symezo.subjectone.speech.tts;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.symezo.subjectone.speech.SpeechSettings;

import java.util.Map;

/**
 * What a BaiduSpeechController is built from: the speech service's app id, api key and secret key
 * (the stand-in in stubs/ speaks on the device and does not use them), the settings, the
 * synthesizer parameters (AppHelper.getSpeechParams) and the listener that gets the synthesizer's
 * callbacks.
 */
public class SpeechConfig {

    private final String appId;
    private final String apiKey;
    private final String secretKey;
    private final SpeechSettings settings;
    private final Map<String, String> params;
    private final SpeechSynthesizerListener listener;

    public SpeechConfig(String appId, String apiKey, String secretKey, SpeechSettings settings,
                        Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.settings = settings != null ? settings : SpeechSettings.defaults;
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public SpeechSettings getSettings() {
        return settings;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }
}
