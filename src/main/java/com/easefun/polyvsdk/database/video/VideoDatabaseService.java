package com.easefun.polyvsdk.database.video;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store of downloaded videos' records, with the time each was recorded.
 */
public class VideoDatabaseService extends SQLiteOpenHelper {

    public VideoDatabaseService(Context context) {
        super(context, "polyv_video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE video (vid TEXT PRIMARY KEY, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteVideo(String vid) {
        getWritableDatabase().delete("video", "vid = ?", new String[]{vid});
    }

    /** Deletes the records older than the given number of days. */
    public void deleteOverdueVideo(int days) {
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        getWritableDatabase().delete("video", "time < ?", new String[]{String.valueOf(before)});
    }
}
