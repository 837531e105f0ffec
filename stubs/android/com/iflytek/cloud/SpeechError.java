/*
 * Stand-in for iFlytek's SpeechError (com.iflytek.cloud), which no registry here serves: why
 * speaking a text failed.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode) {
        super("speech failed, error " + errorCode);
    }
}
