package com.symezo.subjectone.speech.tts;

import android.content.Context;
import android.os.Handler;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

/**
 * SpeechController on the synthesizer of com.baidu.tts.client. The synthesizer is one shared
 * instance: the controller that last spoke owns it, so a screen being destroyed after the next
 * one has started does not release the newer screen's engine.
 */
public class BaiduSpeechController implements SpeechController {

    private static BaiduSpeechController owner;

    private final Context context;
    private final SpeechConfig config;
    private final SpeechSynthesizer synthesizer;
    private boolean released;

    /**
     * @param handler the caller's main-thread handler; the synthesizer already reports on the
     *                main thread, so nothing is posted to it.
     */
    public BaiduSpeechController(Context context, SpeechConfig config, Handler handler) {
        this.context = context;
        this.config = config;
        this.synthesizer = SpeechSynthesizer.getInstance();
        bind();
    }

    /** Makes this controller the synthesizer's owner: its context, listener and parameters. */
    private void bind() {
        owner = this;
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(config.getListener());
        Map<String, String> params = config.getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                synthesizer.setParam(param.getKey(), param.getValue());
            }
        }
        synthesizer.initTts();
    }

    @Override
    public void speak(String text) {
        if (released) {
            return;
        }
        if (owner != this) {
            bind();
        }
        // The synthesizer replaces what it is speaking with the new text.
        synthesizer.speak(text);
    }

    @Override
    public void stop() {
        if (owner == this) {
            synthesizer.stop();
        }
    }

    @Override
    public void release() {
        released = true;
        if (owner == this) {
            synthesizer.release();
            synthesizer.setSpeechSynthesizerListener(null);
            owner = null;
        }
    }

    @Override
    public boolean isSpeaking() {
        return owner == this && synthesizer.isSpeaking();
    }
}
