/*
 * Builds a vertical layout with the video player above a label for the chapter id from the "cid"
 * extra, then passes that id to the player as its video id. The activity's resume, stop and
 * destroy callbacks are each forwarded to the player, so playback follows the screen's lifecycle.
 */
package com.valrira.childrenarttest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * A chapter's video, named by the "cid" extra, played in the video SDK's player.
 */
public class VideoDetailActivity extends AppCompatActivity {

    private IjkVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView chapterView = new TextView(this);
        chapterView.setText("课程 " + getIntent().getStringExtra("cid"));
        videoView = new IjkVideoView(this);
        // The height is the screen width times 9/16, giving a 16:9 frame: on a 1080 px wide
        // screen, 1080*9/16 = 607.5, and integer division makes it 607 px.
        content.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().widthPixels * 9 / 16));
        content.addView(chapterView);
        setContentView(content);
        videoView.setVid(getIntent().getStringExtra("cid"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onActivityResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.destroy();
    }
}
