package com.valrira.childrenarttest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * A chapter's video, named by the "cid" extra.
 */
public class VideoDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView chapterView = new TextView(this);
        chapterView.setText("课程 " + getIntent().getStringExtra("cid"));
        setContentView(chapterView);
    }
}
