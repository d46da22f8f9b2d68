/*
 * Deprecated alias of PolyvQuestionVO that adds nothing of its own. The constructor forwards all
 * eighteen arguments, in the same order, to the superclass. The nested ChoicesVO aliases
 * PolyvQuestionChoicesVO in the same way, and the choices list is typed with it.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvQuestionChoicesVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.List;

/** 问题 VO 类 */
@Deprecated
public class QuestionVO extends PolyvQuestionVO {
    public QuestionVO(String questionNumber, String questionText, String title, String questionDate, int questionType, int questionOrder, int points, String questionHandleType, List<ChoicesVO> choices, String questionVideoId, boolean isforcible, int seconds, String section, int topicType, int sliceId, int questionPoolNumber, long playTime, boolean isBuiltin) {
        super(questionNumber, questionText, title, questionDate, questionType, questionOrder, points, questionHandleType, choices, questionVideoId, isforcible, seconds, section, topicType, sliceId, questionPoolNumber, playTime, isBuiltin);
    }

    @Deprecated
    public static class ChoicesVO extends PolyvQuestionChoicesVO {
        public ChoicesVO(String answer, int order) {
            super(answer, order);
        }
    }
}
