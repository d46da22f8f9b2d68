package com.valrira.childrenarttest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.valrira.childrenarttest.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheHomeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.cb_fragment_my_index, R.id.rv_majia_index_free, R.id.rv_majia_index_special,
                R.id.tl_majia_index_sync_course, R.id.can_scroll_view, R.id.crl_refresh, R.id.home_middle_selector_ybsf}) {
            assertNotNull(activity.findViewById(id));
        }
        assertTrue(activity.findViewById(R.id.home_middle_selector_ybsf).isSelected());
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
    }
}
