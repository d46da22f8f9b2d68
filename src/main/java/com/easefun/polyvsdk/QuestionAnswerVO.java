/*
 * Deprecated alias of PolyvQuestionAnswerVO; its constructor passes the question number, answer
 * text and points straight to the superclass.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;

/**
 * 问题的答案类
 * */
@Deprecated
public class QuestionAnswerVO extends PolyvQuestionAnswerVO {
    public QuestionAnswerVO(String questionNumber, String answerText, int points) {
        super(questionNumber, answerText, points);
    }
}
