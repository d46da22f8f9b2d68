package com.easefun.polyvsdk.vo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A question that a video asks at a given second.
 */
public class PolyvQuestionVO {
    private final String examId;
    private final String question;
    private final int type;
    private final String vid;
    private final int seconds;

    public PolyvQuestionVO(String questionNumber, String questionText, String title, String questionDate,
                           int questionType, int questionOrder, int points, String questionHandleType,
                           List<? extends PolyvQuestionChoicesVO> choices, String questionVideoId, boolean isforcible,
                           int seconds, String section, int topicType, int sliceId, int questionPoolNumber,
                           long playTime, boolean isBuiltin) {
        this.examId = questionNumber;
        this.question = questionText;
        this.type = questionType;
        this.vid = questionVideoId;
        this.seconds = seconds;
    }

    /**
     * Parses a video's questions: a JSON array of objects with "examId", "vid", "question",
     * "type" and "seconds".
     */
    public static List<PolyvQuestionVO> formatQuestion(String json, boolean isBuiltin) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<PolyvQuestionVO> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new PolyvQuestionVO(item.getString("examId"), item.getString("question"), "", "",
                    item.optInt("type"), i, 0, "", new ArrayList<PolyvQuestionChoicesVO>(), item.getString("vid"), false,
                    item.optInt("seconds"), "", 0, 0, 0, 0L, isBuiltin));
        }
        return list;
    }

    public String getExamId() {
        return examId;
    }

    public String getQuestion() {
        return question;
    }

    /** 0 for a question that the player asks and the store keeps. */
    public int getType() {
        return type;
    }

    public String getVid() {
        return vid;
    }

    /** The second of the video at which it is asked. */
    public int getSeconds() {
        return seconds;
    }
}
