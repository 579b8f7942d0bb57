/*
 * Global switch read by VoiceBaseActivity.playVoice; spoken prompts stay off until something sets
 * it to true.
 */
package com.rennemex.jfpalpay_v2_ui.voice;

/**
 * 语音提示开关（订单详情界面打开）
 */
public class VoiceMedia {

    public static boolean startPrompt = false;
}
