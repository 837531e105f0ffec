/*
 * Speaks text through one iFlytek speech synthesizer. The constructor creates the synthesizer and
 * passes it an init listener. setParam runs only from that listener's callback, so the voice,
 * speed, pitch, volume and output settings are applied only after the engine reports success.
 * voiceAnnouncements then hands any text straight to the same synthesizer instance.
 */
package com.sc.arguide.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;

/**
 * 语音播报工具：讯飞语音合成，参数与GuideActivity的设置相同
 */
public class SpeechUtils {

    /**
     * One synthesizer per SpeechUtils; the parameters that setParam stores live on it and are
     * reused for every announcement.
     */
    private final SpeechSynthesizer mTts;

    public SpeechUtils(Context context) {
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
    }

    /**
     * The field is declared after the constructor, but instance initializers run before the
     * constructor body, so the listener already exists when createSynthesizer receives it.
     */
    private final InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A non-zero code is only logged; setParam is skipped and none of the settings below
            // are applied.
            if (code != 0) {
                Log.d("SpeechUtils", "初始化失败,错误码：" + code);
            } else {
                setParam();
            }
        }
    };

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 使用云端合成引擎
        mTts.setParameter("engine_type", "cloud");
        // 开启合成数据回调
        mTts.setParameter("tts_data_notify", "1");
        // 设置发音人
        mTts.setParameter("voice_name", "xiaoyan");
        //设置合成语速
        mTts.setParameter("speed", "50");
        //设置合成音调
        mTts.setParameter("pitch", "50");
        //设置合成音量
        mTts.setParameter("volume", "50");
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 播放合成音频时不请求音频焦点
        mTts.setParameter("request_audio_focus", "false");
        // 设置音频保存格式和路径
        mTts.setParameter("audio_format", "pcm");
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.pcm");
    }

    /**
     * Speaks the text, cutting off whatever is being spoken.
     */
    public void voiceAnnouncements(String text) {
        // With a null listener, no progress, error or completion callbacks come back to this
        // class.
        mTts.startSpeaking(text, null);
    }
}
