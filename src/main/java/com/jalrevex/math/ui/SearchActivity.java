/*
 * Lets the user enter a keyword, sends one composition search at a time through the shared
 * JYVolley queue, and reports the outcome back to the caller. The starting keyword and the grade,
 * subject and words filters all come from the launching intent, and onNewIntent swaps in the new
 * intent so later searches read its extras. A successful, non-empty search returns the count, the
 * filters and the raw JSON as an OK result, records the keyword in history on a background
 * handler, optionally opens CompositionActivity with the same extras, and finishes.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.R;
import com.jalrevex.math.analysis.DailyReporter;
import com.jalrevex.math.content.JYContract;
import com.jalrevex.math.module.History;
import com.jalrevex.math.module.Language;
import com.jalrevex.math.request.JYVolley;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.JYToast;
import com.umeng.analytics.MobclickAgent;
import com.zyt.common.content.AsyncHandler;

import org.json.JSONObject;

public class SearchActivity extends SwipableActivity implements HeaderSearchView.HeadViewListener,
        Response.ResponseListener<JSONObject> {

    public static final String TAG = SearchActivity.class.getSimpleName();

    // 如果需要直接通过搜索直接进入作文
    public static final String ARGS_START_COMPOSITION_ONCE = "args-start-composition-once";

    /**
     * The in-flight search, kept so that a new search or onDestroy can cancel it; null when
     * nothing is pending.
     */
    private Request mRequest;
    private ContentView mContentView;
    private HeaderSearchView mSearchView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initGestures();
        setContentView(R.layout.activity_search);
        mSearchView = (HeaderSearchView) findView(R.id.header_search_view);
        mSearchView.setListener(this);
        mContentView = (ContentView) findView(R.id.content_container);
        mContentView.setContentListener(new ContentView.ContentListener() {

            @Override
            public void onErrorClick(View v) {
                MobclickAgent.onEvent(SearchActivity.this, "search_button");
                // Retrying from the error view reruns the search with whatever keyword is in the
                // box now.
                doSearch(mSearchView, mSearchView.getSearchKeyword());
            }
        });
        resetSearchTips();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that resetSearchTips and every later search read the new extras
        // rather than the first intent's.
        setIntent(intent);
        super.onNewIntent(intent);
        resetSearchTips();
    }

    /**
     * 设置当前搜索框中的关键词
     */
    private void resetSearchTips() {
        mSearchView.setSearchKeyword(getIntent().getStringExtra("search_key"));
    }

    @Override
    public void doSearch(HeaderSearchView searchView, String keyword) {
        // Cancelling the previous request leaves only the latest search able to reach onResponse
        // or onErrorResponse.
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }

        // An empty keyword sends nothing, so the empty view replaces any earlier results.
        if (TextUtils.isEmpty(keyword)) {
            JYToast.makeText(getActivityContext(), R.string.input_keyword_not_null, Toast.LENGTH_SHORT)
                    .show();
            mContentView.showEmptyView();
        } else {
            // The filters are read again from the launching intent on every search, not from any
            // input on this screen.
            String grade = getIntent().getStringExtra("args-grade-key");
            String subject = getIntent().getStringExtra("args-subject-key");
            String words = getIntent().getStringExtra("args-words-key");
            mRequest = JYVolley.getInstance().searchCompositionRequest(keyword, grade, subject, words, 0, 10,
                    this);
            JYVolley.getInstance().getRequestQueue().add(mRequest);
            mContentView.showLoadingView();
        }
    }

    @Override
    public void onSearchViewClick(EditText searchEdittext, boolean isSearchEnabled) {
    }

    @Override
    public void onRightViewClick(TextView searchView, boolean isSearchEnabled) {
        DailyReporter.getInstance().getCompositionReport().onSearchInputBoxSearchClick();
    }

    @Override
    public void onLeftViewClick(TextView searchView, boolean isSearchEnabled) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onKeyboardSearchClick(boolean isEnabled) {
        DailyReporter.getInstance().getCompositionReport().onSysIMSSearchClick();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mContentView.showErrorView();
    }

    @Override
    public void onResponse(JSONObject result) {
        JSONObject error = result.optJSONObject("Error");
        // optInt returns 0 when msg is absent, so an Error object without msg also counts as
        // success; a response with no Error object shows the error view.
        if (error != null && error.optInt("msg") == 0) {
            int count = result.optInt("Count");
            if (count <= 0) {
                mContentView.showEmptyView();
            } else {
                String grade = getIntent().getStringExtra("args-grade-key");
                String subject = getIntent().getStringExtra("args-subject-key");
                String words = getIntent().getStringExtra("args-words-key");

                // 查询不为空，返回数据给作文便于显示
                Intent intent = new Intent();
                intent.putExtra("search_key", mSearchView.getSearchKeyword());
                // 将条件去写到作文界面输入
                intent.putExtra("args-count", count);
                intent.putExtra("args-grade-key", grade);
                intent.putExtra("args-subject-key", subject);
                intent.putExtra("args-words-key", words);
                // The whole response is passed on as its JSON string together with the filters
                // that produced it.
                intent.putExtra("args-result", result.toString());
                setResult(Activity.RESULT_OK, intent);

                // Only the keyword is handed to the runnable, so the history insert holds no
                // reference to the activity.
                AsyncHandler.post(new AsyncRunnable(mSearchView.getSearchKeyword()));

                // 判断是否需要启动作文界面
                intent.setClass(getActivityContext(), CompositionActivity.class);
                // The same intent, now aimed at CompositionActivity, is started only when the
                // launcher set this flag; either way the screen finishes with the OK result
                // already set.
                if (getIntent().getBooleanExtra(ARGS_START_COMPOSITION_ONCE, false)) {
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            mContentView.showErrorView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a late response from driving the views of a destroyed activity.
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    /**
     * Writes one history row for the searched keyword through the application's content resolver,
     * stamped with the current time and fixed values for the other fields.
     */
    static class AsyncRunnable implements Runnable {

        private String mKeyword;

        public AsyncRunnable(String keyword) {
            mKeyword = keyword;
        }

        @Override
        public void run() {
            History history = new History(1, mKeyword, "", "", 0,
                    System.currentTimeMillis(), 99, Language.NONE);
            JalrevexApplication.getInstance().getContentResolver()
                    .insert(JYContract.Histories.CONTENT_URI, history.contentValues());
        }

    }
}
