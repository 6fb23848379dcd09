/*
 * Opens a web page and, when a signed-in user is passed, exposes that user's details to the page's
 * script.
 */
package com.jalrevex.math.webjs.jsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalrevex.math.module.User;
import com.jalrevex.math.ui.CommonWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the extra "URL". A User given as "args-user-info" is handed to the page as
 * window.jsbridge.getUserInfo(), a JSON string.
 */
public class WebActivity extends CommonWebActivity {

    @Override
    protected void loadPage(WebView webView) {
        // Null when the caller passed no user, and then no bridge is added.
        final User user = (User) getIntent().getSerializableExtra("args-user-info");
        if (user != null) {
            // Registered before loadUrl, so the object is present when the page's scripts first
            // run; only the annotated method can be called from script.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public String getUserInfo() throws JSONException {
                    // org.json drops a key that is put with a null value, so a user whose mSchool
                    // is null yields only id and mobile.
                    return new JSONObject().put("id", user.mId).put("mobile", user.mMobile)
                            .put("school", user.mSchool).toString();
                }
            }, "jsbridge");
        }
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
