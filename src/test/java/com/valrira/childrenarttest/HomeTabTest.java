/*
 * Checks the home tab of MainActivity under Robolectric against the app API served by
 * StandInServer. It covers loading, banners, free-course and package lists, the subject buttons
 * and their paged modules, pull-to-refresh, the phone and WeChat contact dialogs, and the screens
 * opened by taps. Started activities are read back one by one from the shadow application, and
 * dialogs through the latest ShadowAlertDialog. The main looper is idled after clicks so posted
 * work runs, while waitFor polls with real sleeps so network replies can arrive. The server is
 * started before each test; the test that stops it starts it again in a finally block.
 */
package com.valrira.childrenarttest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrira.childrenarttest.activity.MainActivity;
import com.valrira.childrenarttest.activity.PackageDetailActivity;
import com.valrira.childrenarttest.activity.VideoDetailActivity;
import com.valrira.childrenarttest.activity.WebDisActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The home tab, from the launcher activity against the stand-in app API.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Set by launch() or built directly; a second launch() replaces it with a new activity
     * instance.
     */
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Waits at most 200 rounds of 50 ms of looper time, each followed by 20 ms of real sleep, then
     * fails with "timed out" if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The generic return lets a caller assign the result to the view type it needs without a cast;
     * a wrong type fails at that assignment.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The pager of module pages for the selected subject; its page count is the number of modules
     * in the loaded index.
     */
    private ViewPager syncPager() {
        return view(R.id.can_scroll_view);
    }

    /**
     * The cast gives access to getItem, which returns the Fragment for a page, so tests can
     * compare pages or reach their views.
     */
    private FragmentStatePagerAdapter syncPages() {
        return (FragmentStatePagerAdapter) syncPager().getAdapter();
    }

    /**
     * The banner pager is the first child of the banner container.
     */
    private ViewPager bannerPager() {
        return (ViewPager) ((ViewGroup) view(R.id.cb_fragment_my_index)).getChildAt(0);
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the module pager has at least one page, which means the index has
        // loaded.
        waitFor(() -> syncPager().getAdapter().getCount() > 0);
    }

    private static Intent nextStarted() {
        // Each call takes the next intent from the started queue, so a test reads them in the
        // order they were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lays the list out, taps its item at that position and returns the activity it started. */
    private static Intent tapItem(RecyclerView list, int position) {
        // View holders exist only after a layout pass, so the list is measured and laid out at
        // 1080 x 1920. Without that, findViewHolderForAdapterPosition finds no holder for the
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted();
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after the click runs whatever the click posted, before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickInDialog(int id) {
        // Looks only in the most recent alert dialog, so the dialog under test must be the latest
        // one shown.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the content down by 350 pixels, lets go, and waits for the refresh to end. */
    private void pullDownAndWait() {
        View refresh = view(R.id.crl_refresh);
        long t = SystemClock.uptimeMillis();
        // The content is dragged from y 50 through 200 to 400, which is 350 px, and released at
        // 400, with events 10 ms apart.
        float[] ys = {50, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        View content = view(R.id.can_content_view);
        // Right after release the content is still shifted down; the refresh has ended once its
        // translation is back at 0.
        assertTrue(content.getTranslationY() > 0);
        waitFor(() -> content.getTranslationY() == 0);
    }

    @Test
    public void startShowsTheFilledHomeTabUnderAWhiteStatusBar() {
        launch();
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        assertTrue(view(R.id.home_middle_selector_ybsf).isSelected());
        assertEquals(6, bannerPager().getAdapter().getCount());
        assertEquals(2, ((RecyclerView) view(R.id.rv_majia_index_free)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) view(R.id.rv_majia_index_special)).getAdapter().getItemCount());
        assertEquals("基本笔画", syncPager().getAdapter().getPageTitle(0));
        int page = bannerPager().getCurrentItem();
        // 3000 ms of looper time advance the banner by exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(page + 1, bannerPager().getCurrentItem());
    }

    @Test
    public void serverDownToastsAndEndsTheRefresh() throws Exception {
        // The server is stopped before the activity is built, so both of its first requests fail
        // and each shows its toast.
        StandInServer.stop();
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> ShadowToast.showedToast("联网失败,请重试") && ShadowToast.showedToast("获取客服信息,请重试"));
            // A subject button with no index loaded selects itself and leaves no load window up.
            click(R.id.home_middle_selector_mbsf);
            assertTrue(view(R.id.home_middle_selector_mbsf).isSelected());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            pullDownAndWait();
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void pullingDownReloadsTheIndex() {
        launch();
        // After a reload the pager holds a new fragment for page 0, not the one from the first
        // load.
        Object firstPage = syncPages().getItem(0);
        pullDownAndWait();
        assertNotSame(firstPage, syncPages().getItem(0));
    }

    @Test
    public void eachSubjectButtonShowsItsModulesAndChapters() {
        launch();
        int[] buttons = {R.id.home_middle_selector_ybsf, R.id.home_middle_selector_mbsf, R.id.home_middle_selector_ghhh, R.id.home_middle_selector_gkyk};
        String[] firstModules = {"基本笔画", "执笔运笔", "花鸟", "三字经"};
        int[] moduleCounts = {2, 1, 2, 1};
        // The buttons are clicked from the last to the first, so the loop ends on subject 1. After
        // each click only that button is selected, and the page count and first title match the
        // arrays.
        for (int b = 3; b >= 0; b--) {
            click(buttons[b]);
            for (int other = 0; other < 4; other++) {
                assertEquals(other == b, view(buttons[other]).isSelected());
            }
            assertEquals(moduleCounts[b], syncPager().getAdapter().getCount());
            assertEquals(firstModules[b], syncPager().getAdapter().getPageTitle(0));
        }
        // Subject 1's first module lists its two chapters; a chapter opens its video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView chapters = (RecyclerView) syncPages().getItem(0).getView();
        assertEquals(2, chapters.getAdapter().getItemCount());
        // The second chapter (position 1) opens VideoDetailActivity with the video's id as the
        // "cid" extra.
        Intent opened = tapItem(chapters, 1);
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1", opened.getStringExtra("cid"));
    }

    @Test
    public void contactHintShowsOnTheFirstRunOnlyAndClosesWithItsIcon() {
        launch();
        // The hint shows on the first launch, and its close icon hides both the hint and itself. A
        // second launch keeps the hint hidden, so the choice outlives the activity.
        assertEquals(View.VISIBLE, view(R.id.tv_majia_index_contract_wechat).getVisibility());
        click(R.id.iv_majia_index_contract_wechat_fork);
        assertEquals(View.GONE, view(R.id.tv_majia_index_contract_wechat).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_majia_index_contract_wechat_fork).getVisibility());
        launch();
        assertEquals(View.GONE, view(R.id.tv_majia_index_contract_wechat).getVisibility());
    }

    @Test
    public void phoneDialogCallsTheLoadedNumberWithThePermission() {
        launch();
        // The permission is granted before confirming, so the confirm button places the call at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.iv_majia_index_contract);
        TextView phone = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_phone);
        assertEquals("400-123-4567", phone.getText().toString());
        clickInDialog(R.id.tv_confirm);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dashes in the shown "400-123-4567" are dropped in the dialled URI.
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void phonePermissionRefusalsToastOrLeadToTheSettings() {
        launch();
        // No permission is granted here, so confirming asks for CALL_PHONE rather than calling.
        click(R.id.iv_majia_index_contract);
        clickInDialog(R.id.tv_confirm);
        // Asked for; a refusal that may be asked again gives the toast.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("拨打电话权限被拒绝了~"));
        // After that refusal the confirm button explains instead of asking again.
        clickInDialog(R.id.tv_confirm);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(rationale).getTitle().toString());
        // A refusal marked "never ask again" also leads to that dialog, whose button opens the
        // app's settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        click(R.id.iv_majia_index_contract);
        clickInDialog(R.id.tv_confirm);
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog neverAsk = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(rationale, neverAsk);
        neverAsk.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app's package, and the dialog closes after its button is
        // used.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(neverAsk.isShowing());
    }

    @Test
    public void wechatDialogCopiesTheIdThenOpensWechatOrSaysWhy() {
        launch();
        click(R.id.iv_majia_index_contract_wechat);
        TextView id = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_wechat_id);
        // Showing the dialog already reports the id as copied; pressing the button then puts it on
        // the clipboard.
        assertEquals("微信号:childart_kefu 已复制", id.getText().toString());
        clickInDialog(R.id.tv_sure);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("childart_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Without the com.tencent.mm package installed, the button only shows an install toast.
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 1;
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        clickInDialog(R.id.tv_sure);
        // Version code 1 is refused with an update toast, and 1400 is accepted.
        assertEquals("请先更新微信应用", ShadowToast.getTextOfLatestToast());
        wechat.versionCode = 1400;
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        clickInDialog(R.id.tv_sure);
        // With an accepted version, WeChat's launcher activity is started.
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachBannerKindOpensItsScreen() {
        launch();
        // One row per banner position: the activity started, the extra it reads, and that extra's
        // value. At position 3 there is no "sid" extra, so the value is null.
        String[][] expected = {
                {WebDisActivity.class.getName(), "jump_url", "http://app-api.childrenart.example/page/open-class.html"},
                {PackageDetailActivity.class.getName(), "sid", "7"},
                {VideoDetailActivity.class.getName(), "cid", "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1"},
                {PackageDetailActivity.class.getName(), "sid", null},
                {VideoDetailActivity.class.getName(), "cid", "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1"},
                {PackageDetailActivity.class.getName(), "sid", "8"},
        };
        for (int position = 0; position < expected.length; position++) {
            ((View) bannerPager().getAdapter().instantiateItem(bannerPager(), position)).performClick();
            Intent opened = nextStarted();
            assertEquals(expected[position][0], opened.getComponent().getClassName());
            assertEquals(expected[position][2], opened.getStringExtra(expected[position][1]));
        }
    }

    @Test
    public void aFreeCourseOrAPackageOpensItsScreen() {
        launch();
        // The free course at position 1 opens its video by "cid", and the package at position 2
        // opens its detail with "sid" "9".
        Intent opened = tapItem(view(R.id.rv_majia_index_free), 1);
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1", opened.getStringExtra("cid"));
        opened = tapItem(view(R.id.rv_majia_index_special), 2);
        assertEquals(PackageDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9", opened.getStringExtra("sid"));
    }

    @Test
    public void detailScreensShowWhatTheyWereOpenedFor() {
        // Each detail activity is built directly from an intent. The web screen's WebView, the
        // first child of its content view, loads the given jump_url.
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebDisActivity.class).putExtra("jump_url", "http://app-api.childrenart.example/page/a.html");
        WebView webView = (WebView) ((ViewGroup) Robolectric.buildActivity(WebDisActivity.class, web).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://app-api.childrenart.example/page/a.html", shadowOf(webView).getLastLoadedUrl());
        Intent pack = new Intent(RuntimeEnvironment.getApplication(), PackageDetailActivity.class).putExtra("sid", "7");
        TextView packView = (TextView) ((ViewGroup) Robolectric.buildActivity(PackageDetailActivity.class, pack).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The package screen's text ends with the sid it was opened with.
        assertTrue(packView.getText().toString().endsWith("7"));
    }
}
