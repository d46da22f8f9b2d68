package com.easefun.polyvsdk.database.answer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
}
