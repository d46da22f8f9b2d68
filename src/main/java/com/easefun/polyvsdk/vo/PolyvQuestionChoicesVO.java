/*
 * Immutable question option that holds its answer text and an int rightAnswer flag, both fixed at
 * construction.
 */
package com.easefun.polyvsdk.vo;

/**
 * 选项内容和对错标志
 *
 */
public class PolyvQuestionChoicesVO {
    private final String answer;
    /**
     * A plain int, not a boolean, so callers compare its value; the constructor takes any int.
     */
    private final int rightAnswer;

    public PolyvQuestionChoicesVO(String answer, int rightAnswer) {
        this.answer = answer;
        this.rightAnswer = rightAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }

}
