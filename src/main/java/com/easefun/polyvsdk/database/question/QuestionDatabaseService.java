/*
 * Stores each question of a downloaded video as one row keyed by exam id, with its choices kept as
 * JSON text, and reads a video's questions back. insertQuestionList writes the whole list in one
 * transaction. If any question's choices cannot be turned into JSON, no row of that call is kept.
 * getQuestionList rebuilds each PolyvQuestionVO from the stored columns and fills the other fields
 * with empty strings, zeros and true.
 */
package com.easefun.polyvsdk.database.question;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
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
                + " type INTEGER NOT NULL, seconds INTEGER NOT NULL, choices TEXT NOT NULL, forcible INTEGER NOT NULL)");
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
                values.put("choices", question.choicesJson().toString());
                values.put("forcible", question.isForcible() ? 1 : 0);
                // exam_id is the primary key, so a question already stored under the same id is
                // replaced, even if it belongs to another vid.
                db.replace("question", null, values);
            }
            // This line is reached only when every row went in; without it, endTransaction rolls
            // back the whole batch.
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            // The exception leaves before setTransactionSuccessful, so the finally block's
            // endTransaction discards every row written so far.
            throw new IllegalArgumentException(e);
        } finally {
            db.endTransaction();
        }
    }

    /** The questions kept for vid, by the second they are asked at. */
    public List<PolyvQuestionVO> getQuestionList(String vid) {
        List<PolyvQuestionVO> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("question", new String[]{"exam_id", "question", "type",
                "seconds", "choices", "forcible"}, "vid = ?", new String[]{vid}, null, null, "seconds")) {
            while (cursor.moveToNext()) {
                // list.size() is this row's position in the ordered list, 0 for the earliest
                // question. Cursor columns 2 and 3 are type and seconds, choices are parsed back
                // from their JSON text, and forcible is true only for 1.
                list.add(new PolyvQuestionVO(cursor.getString(0), cursor.getString(1), "", "", cursor.getInt(2),
                        list.size(), 0, "", PolyvQuestionVO.choices(new JSONArray(cursor.getString(4))), vid,
                        cursor.getInt(5) == 1, cursor.getInt(3), "", 0, 0, 0, 0L, true));
            }
        } catch (JSONException e) {
            // Stored choices that are not a JSON array end the read with an unchecked exception
            // instead of returning a partial list.
            throw new IllegalStateException(e);
        }
        return list;
    }
}
