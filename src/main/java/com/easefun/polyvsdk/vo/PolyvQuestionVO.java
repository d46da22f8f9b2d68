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
    private final List<PolyvQuestionChoicesVO> choices;
    private final boolean forcible;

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
        this.choices = new ArrayList<PolyvQuestionChoicesVO>(choices);
        this.forcible = isforcible;
    }

    /**
     * Parses a video's questions: a JSON array of objects with "examId", "vid", "question",
     * "type", "seconds", "choices" and "forcible".
     */
    public static List<PolyvQuestionVO> formatQuestion(String json, boolean isBuiltin) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<PolyvQuestionVO> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new PolyvQuestionVO(item.getString("examId"), item.getString("question"), "", "",
                    item.optInt("type"), i, 0, "", choices(item.optJSONArray("choices")), item.getString("vid"), item.optBoolean("forcible"),
                    item.optInt("seconds"), "", 0, 0, 0, 0L, isBuiltin));
        }
        return list;
    }

    /** The choices as formatQuestion reads them: [{"answer": ..., "right_answer": 1 when right}]. */
    public static List<PolyvQuestionChoicesVO> choices(JSONArray array) throws JSONException {
        List<PolyvQuestionChoicesVO> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject choice = array.getJSONObject(i);
            list.add(new PolyvQuestionChoicesVO(choice.getString("answer"), choice.optInt("right_answer")));
        }
        return list;
    }

    /** The choices in the form {@link #choices(JSONArray)} reads. */
    public JSONArray choicesJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (PolyvQuestionChoicesVO choice : choices) {
            array.put(new JSONObject().put("answer", choice.getAnswer()).put("right_answer", choice.getRightAnswer()));
        }
        return array;
    }

    public List<PolyvQuestionChoicesVO> getChoices() {
        return choices;
    }

    /** A question that must be answered: it cannot be skipped. */
    public boolean isForcible() {
        return forcible;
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
