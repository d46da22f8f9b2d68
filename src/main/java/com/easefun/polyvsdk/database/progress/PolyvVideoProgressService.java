/*
 * Keeps one playback progress per vid in a SQLite table that is created on first open.
 * saveProgress overwrites the row for a vid, and both queries share the private query helper,
 * which turns each cursor row into a PolyvVideoProgressVO.
 */
package com.easefun.polyvsdk.database.progress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.util.ArrayList;

/**
 * The store of each video's playback progress (table video_progress: vid, progress).
 */
public class PolyvVideoProgressService extends SQLiteOpenHelper {

    public PolyvVideoProgressService(Context context) {
        super(context, "polyv_video_progress.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With vid as the primary key there is at most one row per video, which queryProgress
        // relies on when it takes the first row.
        db.execSQL("CREATE TABLE video_progress (vid TEXT PRIMARY KEY, progress INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveProgress(String vid, int progress) {
        ContentValues values = new ContentValues();
        values.put("vid", vid);
        values.put("progress", progress);
        // A later save for the same vid replaces the earlier row instead of adding a second one.
        getWritableDatabase().replace("video_progress", null, values);
    }

    /** The progress kept for vid, or null. */
    public PolyvVideoProgressVO queryProgress(String vid) {
        ArrayList<PolyvVideoProgressVO> list = query("vid = ?", new String[]{vid});
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<PolyvVideoProgressVO> queryAllProgress() {
        // A null selection and null args select every row. No orderBy is given, so the order is
        // whatever SQLite returns.
        return query(null, null);
    }

    private ArrayList<PolyvVideoProgressVO> query(String selection, String[] args) {
        ArrayList<PolyvVideoProgressVO> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("video_progress", new String[]{"vid", "progress"},
                selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                // Column 0 is vid and column 1 is progress, in the order of the columns array
                // above.
                list.add(new PolyvVideoProgressVO(cursor.getString(0), cursor.getInt(1)));
            }
        }
        return list;
    }
}
