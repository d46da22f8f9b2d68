/*
 * Immutable record of one answer: the video id, the exam id and an answerStatus code, all set once
 * in the constructor and exposed only through getters.
 */
package com.easefun.polyvsdk.vo;

/**
 * 登记题目回答结果的VO
 *
 */
public class PolyvQuestionAnswerVO {
    /**
     * 答对
     */
    public static final int RIGHT_STATUS = 2;
    /**
     * 答错
     */
    public static final int FAULT_STATUS = 3;
    /**
     * 跳过
     */
    public static final int SKIP_STATUS = 1;

    private final String vid;
    private final String examId;
    /**
     * Compare against SKIP_STATUS (1), RIGHT_STATUS (2) or FAULT_STATUS (3); the constructor
     * accepts any int without checking it.
     */
    private final int answerStatus;

    public PolyvQuestionAnswerVO(String vid, String examId, int answerStatus) {
        this.vid = vid;
        this.examId = examId;
        this.answerStatus = answerStatus;
    }

    public String getVid() {
        return vid;
    }

    public String getExamId() {
        return examId;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }
}
