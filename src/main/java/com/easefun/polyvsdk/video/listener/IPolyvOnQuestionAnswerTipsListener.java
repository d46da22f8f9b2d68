/*
 * Callback that delivers an answer tip as a plain String message.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 用于实现题目回答信息提示的监听
 *
 * param：String:提示信息
 */
public interface IPolyvOnQuestionAnswerTipsListener {
    void onTips(String tips);
}
