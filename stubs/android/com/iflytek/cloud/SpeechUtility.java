/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud), which no registry here serves: it keeps
 * the app id it is given; speech itself goes through Android's TextToSpeech (SpeechSynthesizer).
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /**
     * @param params "appid=..." as the app passes it
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
