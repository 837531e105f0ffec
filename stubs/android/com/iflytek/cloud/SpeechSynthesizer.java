/*
 * Stand-in for iFlytek's SpeechSynthesizer (com.iflytek.cloud), which no registry here serves: a
 * plain stand-in for the speech service that speaks through Android's own TextToSpeech. It
 * reports onInit(0) once TextToSpeech is ready (its failure status otherwise), keeps the
 * parameters it is given, and hands each text to TextToSpeech, reporting onSpeakBegin and
 * onCompleted(null) (a SpeechError on failure) as TextToSpeech starts and finishes it.
 * Callbacks run on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private final TextToSpeech textToSpeech;
    private SynthesizerListener listener;
    private String utteranceId;
    private int utterances;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        textToSpeech = new TextToSpeech(context, status -> mainHandler.post(() -> {
            if (initListener != null) {
                initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
            }
        }));
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                report(id, null, true);
            }

            @Override
            public void onDone(String id) {
                report(id, null, false);
            }

            @Override
            public void onError(String id) {
                report(id, new SpeechError(TextToSpeech.ERROR), false);
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /**
     * Keeps the value under the key; "params" with null clears every parameter.
     */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
    }

    /**
     * Speaks the text in place of whatever is being spoken; the listener hears of this text only.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        utteranceId = "utterance" + (++utterances);
        return textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    private void report(final String id, final SpeechError error, final boolean begin) {
        mainHandler.post(() -> {
            if (listener == null || !id.equals(utteranceId)) {
                return;
            }
            if (begin) {
                listener.onSpeakBegin();
            } else {
                listener.onCompleted(error);
            }
        });
    }
}
