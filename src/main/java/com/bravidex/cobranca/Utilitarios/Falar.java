package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Speaks a text aloud with Android's text to speech, in Brazilian Portuguese when the engine has
 * it. The engine starts asynchronously; the text is spoken once it is ready, and the engine is let
 * go when the speech ends.
 */
public class Falar {

    private TextToSpeech tts;

    public void Talk(Context context, final String texto) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(new Locale("pt", "BR"));
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String id) {
                        }

                        @Override
                        public void onDone(String id) {
                            tts.shutdown();
                        }

                        @Override
                        public void onError(String id) {
                            tts.shutdown();
                        }
                    });
                    tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, "Falar");
                }
            }
        });
    }
}
