/*
 * Starts StandInServer, opens the home screen and taps the first chapter of the pager's first
 * page. It then builds the video screen from the intent that tap started and waits for its player
 * to run. The checks tie the played video to the chapter id carried by that intent, so the tap,
 * the intent and the player must all agree on one chapter.
 */
package com.valrira.childrenarttest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.valrira.childrenarttest.activity.MainActivity;
import com.valrira.childrenarttest.activity.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import server.StandInServer;

/**
 * A chapter of the home tab opens its video screen, which plays it (the play token goes over
 * https through HttpURLConnection, which the JDK's TLS serves only without Conscrypt).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoScreenTest {

    @Test
    public void aChapterOfTheHomeTabPlaysItsVideo() throws Exception {
        StandInServer.start();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.can_scroll_view);
        // The pager's adapter is filled after setup returns, so the test polls until it holds at
        // least one page before reading page 0.
        HomeTabTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        HomeTabTest.waitFor(() -> ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
        // Page 0's view is taken to be the chapter list itself; if that page's layout gains a
        // wrapper, this cast fails.
        RecyclerView chapters = (RecyclerView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        // A RecyclerView makes no child rows until it is measured and laid out, so it gets a fixed
        // 320 by 480 size here; without this, getChildAt(0) below would be null.
        chapters.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        chapters.layout(0, 0, 320, 480);
        chapters.getChildAt(0).performClick();

        // Under Robolectric the tap only records the intent rather than opening a screen, so the
        // intent is taken here and used to build the video screen by hand.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoDetailActivity screen = Robolectric.buildActivity(VideoDetailActivity.class, opened).setup().get();
        // The player is expected as the first child of the first child of the content frame; any
        // change to the top of that screen's layout breaks these casts.
        IjkVideoView video = (IjkVideoView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A position past 1000 ms shows that playback has moved forward, not just that the player
        // was created.
        HomeTabTest.waitFor(() -> video.getCurrentPosition() > 1000);
        // The cid extra from the tapped chapter must be the id the player loaded.
        assertEquals(opened.getStringExtra("cid"), video.getCurrentVideoId());
        assertTrue(video.isPlaying());
    }
}
