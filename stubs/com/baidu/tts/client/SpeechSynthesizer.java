/*
 * Stand-in for the speech synthesis SDK's synthesizer (com.baidu.tts.client), which no registry
 * serves. It hands on to the platform's android.speech.tts.TextToSpeech and reports a failure to
 * start or speak to the SpeechSynthesizerListener's onError on the main thread (the app's
 * listeners take no other callback, so no progress is reported).
 * Parameters: PARAM_SPEED and PARAM_PITCH (0-15, 5 = normal) and PARAM_VOLUME (0-15) are applied;
 * PARAM_SPEAKER and PARAM_MIX_MODE are kept only.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "default";

    /** Error codes handed to onError. */
    public static final int ERROR_NOT_READY = -1;
    public static final int ERROR_ENGINE = -2;

    private static SpeechSynthesizer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private boolean ready;
    private String pendingText;
    private String pendingId;
    private int nextId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Stores a parameter; speed, pitch and volume take effect from the next speak. */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * Starts the platform engine (once; again after release). Returns 0, or ERROR_NOT_READY when
     * no context was set. Text spoken before the engine is ready is spoken once it is.
     */
    public int initTts() {
        if (context == null) {
            return ERROR_NOT_READY;
        }
        if (tts != null) {
            return 0;
        }
        ready = false;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS || tts == null) {
                    if (pendingId != null) {
                        reportError(pendingId, ERROR_ENGINE, "speech engine failed to start");
                    }
                    pendingText = null;
                    pendingId = null;
                    return;
                }
                ready = true;
                if (pendingText != null) {
                    String text = pendingText;
                    String id = pendingId;
                    pendingText = null;
                    pendingId = null;
                    say(text, id);
                }
            }
        });
        return 0;
    }

    /**
     * Speaks the text, replacing what is being spoken. Returns 0, or an error code (also handed
     * to onError). The listener's utterance ids are "1", "2", ... in the order of the calls.
     */
    public int speak(String text) {
        String id = String.valueOf(++nextId);
        if (tts == null) {
            reportError(id, ERROR_NOT_READY, "initTts was not called");
            return ERROR_NOT_READY;
        }
        if (!ready) {
            pendingText = text;
            pendingId = id;
            return 0;
        }
        return say(text, id) ? 0 : ERROR_ENGINE;
    }

    public int stop() {
        pendingText = null;
        pendingId = null;
        if (tts != null && ready) {
            tts.stop();
        }
        return 0;
    }

    public boolean isSpeaking() {
        return pendingText != null || (tts != null && ready && tts.isSpeaking());
    }

    public void release() {
        pendingText = null;
        pendingId = null;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        ready = false;
    }

    private boolean say(String text, String id) {
        tts.setSpeechRate(Math.max(scale(PARAM_SPEED, 5f), 0.1f));
        tts.setPitch(Math.max(scale(PARAM_PITCH, 5f), 0.1f));
        float volume = Math.min(scale(PARAM_VOLUME, 15f), 1f);
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle extras = new Bundle();
            extras.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
            result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, extras, id);
        } else {
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
            extras.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
            result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, extras);
        }
        if (result != TextToSpeech.SUCCESS) {
            reportError(id, ERROR_ENGINE, "speech engine refused the text");
            return false;
        }
        return true;
    }

    /** The parameter over its normal value (e.g. speed "5" of 5 = 1.0); unset or unreadable = 1.0. */
    private float scale(String key, float normal) {
        String value = params.get(key);
        if (value == null) {
            return 1f;
        }
        try {
            return Float.parseFloat(value) / normal;
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    private void reportError(final String id, final int code, final String description) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(id, new SpeechError(code, description));
                }
            }
        });
    }
}
