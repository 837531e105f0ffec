/*
 * Stand-in for iFlytek's InitListener (com.iflytek.cloud), which no registry here serves: told
 * when SpeechSynthesizer is ready (code 0) or failed.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
