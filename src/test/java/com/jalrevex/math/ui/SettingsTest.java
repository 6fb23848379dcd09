/*
 * Checks SettingsActivity's photo-cache clearing and size label, sharing, version check, links and
 * push switch. The update response and the XG push error code are static, so tearDown resets both.
 * The cache size is controlled by writing a file of an exact length into the photo directory and
 * then pausing and resuming, so the label is recomputed. Clicks idle the main looper so that
 * posted work has run before asserting. Push results come back as XGPushManager's feedback
 * broadcast, which the tests count.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrevex.math.R;
import com.jalrevex.math.Waits;
import com.jalrevex.math.util.FileUtils;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<SettingsActivity> mController;
    private SettingsActivity mActivity;

    @After
    public void tearDown() {
        // Both are kept in static fields and would carry into the next test; status 1 maps to "no
        // update" and error code 0 to success.
        UmengUpdateAgent.setResponse(1, null);
        XGPushManager.setErrorCode(0);
    }

    private void launch() {
        // setup() creates, starts and resumes; the idle then runs what those steps posted.
        mController = Robolectric.buildActivity(SettingsActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File photo(long bytes) throws Exception {
        // Always the same name, so a second call resizes this file rather than adding another.
        File file = new File(FileUtils.getPhotoDirectory(mActivity), "photo.jpg");
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength makes the file exactly bytes long without writing content.
            f.setLength(bytes);
        }
        // Pausing and resuming makes the activity recount the cache before the caller checks the
        // label.
        mController.pause().resume();
        return file;
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // Idling runs the dialogs, toasts and tasks the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
    private String cacheText() {
        return ((TextView) mActivity.findViewById(R.id.tv_clear_pic_cache)).getText().toString();
    }

    /** No photos toasts 暂无缓存; with photos, remain keeps them and delete clears them. */
    @Test
    public void clearsPhotoCache() throws Exception {
        launch();
        // With an empty directory no dialog is shown, only the "no cache" toast.
        click(R.id.btn_clear_pic_catch);
        assertEquals("暂无缓存", toast());
        File file = photo(3000);
        click(R.id.btn_clear_pic_catch);
        // Here the positive button keeps the photos, and the negative one, used below, deletes
        // them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(file.exists());
        click(R.id.btn_clear_pic_catch);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Deletion is followed by the "cleared" toast; the label update is awaited because it can
        // lag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已清空", toast());
        Waits.until(() -> cacheText().endsWith("(0KB)"));
        assertFalse(file.exists());
    }

    /**
     * 3000 bytes is 3000/1024 = 2.93 KB, shown as 2.9, and 5000000 bytes is 5000000/1048576 = 4.77
     * MB, shown as 4.7. So the value is cut, not rounded, and zero shows as 0KB with no decimal.
     * photo(5000000) resizes the same file, so the total is 5000000, not 5003000.
     */
    @Test
    public void cacheSizeIsCutToOneDecimal() throws Exception {
        launch();
        String label = mActivity.getString(R.string.setting_clear_pic_catch);
        assertEquals(label + "(0KB)", cacheText());
        photo(3000);
        assertEquals(label + "(2.9KB)", cacheText());
        photo(5000000);
        assertEquals(label + "(4.7MB)", cacheText());
    }

    /** The share board reports a finished share; back closes the open board, not the screen. */
    @Test
    public void sharesAppAndBackClosesBoard() {
        launch();
        // The share board is an AlertDialog; back must dismiss it and leave the activity running.
        click(R.id.btn_share_app);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        mActivity.onBackPressed();
        assertFalse(board.isShowing());
        assertFalse(mActivity.isFinishing());
        click(R.id.btn_share_app);
        // Choosing item 0 is expected to count as a finished share.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(mActivity.getString(R.string.share_success), toast());
    }

    /** The silent check marks a new version; the check row shows the dialog or toasts the status. */
    @Test
    public void checksVersion() {
        // Set before launch, so the silent check at start sees version 2.0.0; it must mark iv_new
        // but open no dialog.
        UmengUpdateAgent.setResponse(0, "2.0.0");
        launch();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.iv_new).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(R.id.btn_check_app);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // toasts[status - 1] holds the toast for statuses 1, 2 and 3: no update, no wifi (updates
        // only on wifi), and timeout.
        String[] toasts = {"没有更新", "没有wifi连接， 只在wifi下更新", "超时"};
        for (int status = 1; status <= 3; status++) {
            UmengUpdateAgent.setResponse(status, null);
            click(R.id.btn_check_app);
            assertEquals(toasts[status - 1], toast());
        }
    }

    /** About opens AboutActivity; the tips open in BrowserActivity without its title. */
    @Test
    public void opensAboutAndSearchTips() {
        launch();
        click(R.id.btn_about_app);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_search_cheats);
        // The intent from the tips entry is replayed to check that it hides the header and loads
        // this exact URL, trailing ? included.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, browser.findViewById(R.id.header).getVisibility());
        assertEquals("http://www.app-host.example/html/app-capture-help.html?",
                shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The switch starts from the preference; a toggle registers or unregisters and stores it. */
    @Test
    public void pushSwitchStoresResult() {
        launch();
        CheckBox push = mActivity.findViewById(R.id.checkbox_push);
        // With no stored preference the switch starts checked, and launching sends no register or
        // unregister feedback.
        assertTrue(push.isChecked());
        assertTrue(shadowOf(mActivity.getApplication()).getBroadcastIntents().isEmpty());
        // Each toggle goes through XGPushManager, whose feedback carries error code 0, so the
        // success toast shows and the new state is stored.
        click(R.id.checkbox_push);
        assertEquals(mActivity.getString(R.string.close_success), toast());
        assertFalse(mActivity.getPreferences().getBoolean("xg_push_switch", true));
        click(R.id.checkbox_push);
        assertEquals(mActivity.getString(R.string.open_success), toast());
        assertTrue(mActivity.getPreferences().getBoolean("xg_push_switch", false));
    }

    /**
     * With error code 1 the unregister feedback reports failure and the box goes back to checked.
     * Exactly one broadcast is sent, so the rollback does not register again, and the preference
     * is not written.
     */
    @Test
    public void failedPushRollsBackOnce() {
        XGPushManager.setErrorCode(1);
        launch();
        CheckBox push = mActivity.findViewById(R.id.checkbox_push);
        click(R.id.checkbox_push);
        assertEquals(mActivity.getString(R.string.close_failed), toast());
        assertTrue(push.isChecked());
        assertEquals(1, shadowOf(mActivity.getApplication()).getBroadcastIntents().size());
        assertFalse(mActivity.getPreferences().contains("xg_push_switch"));
    }
}
