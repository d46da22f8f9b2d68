/*
 * Keeps one answer status per vid and exam id in a SQLite table that is created on first open.
 * saveAnswer overwrites any earlier answer for the same pair, and queryAnswerStatus reads it back.
 */
package com.easefun.polyvsdk.database.answer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;

/**
 * The store of the viewer's answers to questions (vid, exam id, answer status).
 */
public class PolyvQuestionAnswerService extends SQLiteOpenHelper {

    public PolyvQuestionAnswerService(Context context) {
        super(context, "polyv_question_answer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE question_answer (vid TEXT NOT NULL, exam_id TEXT NOT NULL,"
                + " answer_status INTEGER NOT NULL, PRIMARY KEY (vid, exam_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveAnswer(PolyvQuestionAnswerVO answer) {
        ContentValues values = new ContentValues();
        values.put("vid", answer.getVid());
        values.put("exam_id", answer.getExamId());
        values.put("answer_status", answer.getAnswerStatus());
        // replace deletes any row that clashes on the (vid, exam_id) primary key and inserts the
        // new one, so a second answer overwrites the first.
        getWritableDatabase().replace("question_answer", null, values);
    }

    /** The status of the last answer to the question, 0 when none. */
    public int queryAnswerStatus(String vid, String examId) {
        try (Cursor cursor = getReadableDatabase().query("question_answer", new String[]{"answer_status"},
                "vid = ? AND exam_id = ?", new String[]{vid, examId}, null, null, null)) {
            // The primary key lets at most one row match. An unanswered question and a stored
            // status of 0 both give 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
