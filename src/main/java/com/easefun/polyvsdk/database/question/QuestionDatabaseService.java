package com.easefun.polyvsdk.database.question;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.List;

/**
 * The store of downloaded videos' questions, for playing them offline.
 */
public class QuestionDatabaseService extends SQLiteOpenHelper {

    public QuestionDatabaseService(Context context) {
        super(context, "polyv_question.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE question (exam_id TEXT PRIMARY KEY, vid TEXT NOT NULL, question TEXT,"
                + " type INTEGER NOT NULL, seconds INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteQuestionByVid(String vid) {
        getWritableDatabase().delete("question", "vid = ?", new String[]{vid});
    }

    public void insertQuestionList(List<PolyvQuestionVO> questions) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (PolyvQuestionVO question : questions) {
                ContentValues values = new ContentValues();
                values.put("exam_id", question.getExamId());
                values.put("vid", question.getVid());
                values.put("question", question.getQuestion());
                values.put("type", question.getType());
                values.put("seconds", question.getSeconds());
                db.replace("question", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
