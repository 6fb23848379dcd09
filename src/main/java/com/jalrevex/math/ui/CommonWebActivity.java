/*
 * A swipeable screen that loads the intent's "url" in a WebView with JavaScript turned on.
 */
package com.jalrevex.math.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrevex.math.R;

public class CommonWebActivity extends SwipableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initGestures();
        initHeader();
        // page_type is a string index into web_page_titles: "1" titles the page with the second
        // entry, and a non-number throws.
        String pageType = getIntent().getStringExtra("page_type");
        if (pageType != null) {
            ((TextView) findView(R.id.header_title)).setText(
                    getResources().getStringArray(R.array.web_page_titles)[Integer.parseInt(pageType)]);
        }
        WebView webView = (WebView) findView(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        loadPage(webView);
    }

    /**
     * Subclasses may override this to load content another way.
     */
    protected void loadPage(WebView webView) {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
