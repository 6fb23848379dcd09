/*
 * Exercises SearchActivity, and through it CompositionActivity, with Waits.startServer() called
 * first. A search submitted from the keyword box is expected to finish the activity with a result,
 * record history and open the compositions. onResponse's branches are checked through which child
 * of the content container is visible. Each launch puts a keyword, a grade and the
 * start-compositions-once flag in the intent.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalrevex.math.R;
import com.jalrevex.math.Waits;
import com.jalrevex.math.content.JYContract;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Waits.startServer();
    }

    private void launch(String keyword) {
        // The grade extra travels with every result and re-search, so the tests check that it
        // comes back unchanged. With the once flag set, a successful search is expected to start
        // CompositionActivity.
        mActivity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("search_key", keyword)
                .putExtra("args-grade-key", "三年级").putExtra(SearchActivity.ARGS_START_COMPOSITION_ONCE, true))
                .setup().get();
    }

    /** The ContentView's states, in the order it adds them: empty, loading, error. */
    private void assertShown(int state) {
        ViewGroup content = mActivity.findViewById(R.id.content_container);
        // Only the child at index state may be visible; the other two must be GONE, not INVISIBLE.
        // For example, state 1 requires GONE, VISIBLE, GONE.
        for (int i = 0; i < 3; i++) {
            assertEquals(i == state ? View.VISIBLE : View.GONE, content.getChildAt(i).getVisibility());
        }
    }

    /** A search returns its result, writes the history, opens the compositions, which search again. */
    @Test
    public void searchReturnsResultAndOpensCompositions() throws Exception {
        launch("妈妈");
        EditText box = mActivity.findViewById(R.id.header_search);
        assertEquals("妈妈", box.getText().toString());
        // The same path as the keyboard's search key; loading (child 1) must show at once.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertShown(1);
        // The Volley queue fetches on worker threads and delivers through the main looper, so the
        // test waits for the finish.
        Waits.until(mActivity::isFinishing);
        ShadowActivity shadow = shadowOf(mActivity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("args-count", 0));
        assertEquals("三年级", shadow.getResultIntent().getStringExtra("args-grade-key"));
        // Polled until the history row appears. The cursor is closed on every poll, and the count
        // must be exactly 1, so a duplicate write fails.
        Waits.until(() -> {
            Cursor c = mActivity.getContentResolver().query(JYContract.Histories.CONTENT_URI, null,
                    "keyword = ?", new String[] {"妈妈"}, null);
            boolean written = c.getCount() == 1;
            c.close();
            return written;
        });

        // The compositions screen was started by the search; building it from that intent replays
        // its extras.
        Intent open = shadow.getNextStartedActivity();
        CompositionActivity compositions = Robolectric.buildActivity(CompositionActivity.class, open).setup().get();
        ListView list = compositions.findViewById(R.id.composition_list);
        assertEquals("我的妈妈", list.getAdapter().getItem(0));
        compositions.findViewById(R.id.composition_search).performClick();
        // The re-search starts SearchActivity for a result, with the same keyword and grade.
        ShadowActivity.IntentForResult again = shadowOf(compositions).getNextStartedActivityForResult();
        assertEquals("妈妈", again.intent.getStringExtra("search_key"));
        assertEquals("三年级", again.intent.getStringExtra("args-grade-key"));
        // The result copies the original intent's extras and adds args-result, so the list is
        // rebuilt from the new Items and its first title replaces the old one.
        shadowOf(compositions).receiveResult(again.intent, Activity.RESULT_OK, new Intent(open)
                .putExtra("args-result", "{\"Items\":[{\"title\":\"难忘的一天\"}]}"));
        assertEquals("难忘的一天", list.getAdapter().getItem(0));
    }

    /**
     * An empty keyword must toast and keep the empty state. Then onResponse is fed JSON by hand:
     * an Error with msg 1 shows error, msg 0 with Count 0 shows empty, and Count 3 with no Error
     * still shows error.
     */
    @Test
    public void responseBranches() throws Exception {
        launch("");
        mActivity.findViewById(R.id.header_right).performClick();
        assertEquals(mActivity.getString(R.string.input_keyword_not_null), ShadowToast.getTextOfLatestToast());
        assertShown(0);
        mActivity.onResponse(new JSONObject("{\"Error\":{\"msg\":1}}"));
        assertShown(2);
        mActivity.onResponse(new JSONObject("{\"Error\":{\"msg\":0},\"Count\":0}"));
        assertShown(0);
        mActivity.onResponse(new JSONObject("{\"Count\":3}"));
        assertShown(2);

        ((EditText) mActivity.findViewById(R.id.header_search)).setText("不存在的题目");
        ((ViewGroup) mActivity.findViewById(R.id.content_container)).getChildAt(2).performClick();
        // Clicking the error view retries with the box text and shows loading; the answer for that
        // keyword is then expected to show the empty view.
        assertShown(1);
        Waits.until(() -> ((ViewGroup) mActivity.findViewById(R.id.content_container)).getChildAt(0).isShown());
        // A Volley failure returns to the error view, and header_left finishes the activity.
        mActivity.onErrorResponse(new VolleyError(null));
        assertShown(2);
        mActivity.findViewById(R.id.header_left).performClick();
        assertTrue(mActivity.isFinishing());
    }
}
