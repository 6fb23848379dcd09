/*
 * Builds GET requests against the API base URL held in the app's string resources, and shares one
 * RequestQueue among callers. Each public method names a path and its query pairs. get turns these
 * into a URL and a request whose body is parsed as UTF-8 JSON. The request is returned, not
 * queued, so callers must add it to getRequestQueue themselves.
 */
package com.jalrevex.math.request;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.R;

import org.json.JSONObject;

public class JYVolley {

    private static JYVolley sInstance;

    private final RequestQueue mRequestQueue = new RequestQueue();

    private final String mBaseUrl;

    private JYVolley() {
        // Read once when the instance is made, so JalrevexApplication must already be created.
        mBaseUrl = JalrevexApplication.getInstance().getString(R.string.api_base_url);
    }

    public static synchronized JYVolley getInstance() {
        if (sInstance == null) {
            sInstance = new JYVolley();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public Request<JSONObject> getBannerInfo(String position,
            Response.ResponseListener<JSONObject> listener) {
        return get(listener, "banners", "position", position);
    }

    public Request<JSONObject> checkUpdateRequest(Response.ResponseListener<JSONObject> listener) {
        return get(listener, "versions");
    }

    public Request<JSONObject> sendVerificationCode(String phone, boolean change,
            Response.ResponseListener<JSONObject> listener) {
        // The boolean is sent as text, "true" or "false".
        return get(listener, "sms/send", "phone", phone, "change", String.valueOf(change));
    }

    public Request<JSONObject> checkVerificationCode(String phone, String code, double latitude,
            double longitude, String oldMobile, Response.ResponseListener<JSONObject> listener) {
        // The coordinates go as Double.toString text, and a null oldMobile leaves that parameter
        // out.
        return get(listener, "sms/check", "phone", phone, "code", code,
                "lat", String.valueOf(latitude), "lng", String.valueOf(longitude),
                "oldMobile", oldMobile);
    }

    public Request<JSONObject> searchCompositionRequest(String keyword, String grade, String subject,
            String words, int start, int count, Response.ResponseListener<JSONObject> listener) {
        return get(listener, "composition/search", "keyword", keyword, "grade", grade,
                "subject", subject, "words", words,
                "start", String.valueOf(start), "count", String.valueOf(count));
    }

    /**
     * params are name, value pairs; a null value is left out of the query.
     */
    private Request<JSONObject> get(Response.ResponseListener<JSONObject> listener, String path,
            String... params) {
        // The path is joined to the base string as it stands, with no separator added, so the base
        // must end where the path can follow.
        Uri.Builder builder = Uri.parse(mBaseUrl + path).buildUpon();
        // Params come in name, value pairs, so their count must be even; an odd count reads past
        // the end of the array. Example: "position", "home" adds ?position=home.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return new Request<JSONObject>(builder.build().toString(), listener) {
            @Override
            protected JSONObject parseResponse(byte[] body) throws Exception {
                // The body bytes are decoded as UTF-8; text that is not a JSON object makes
                // parseResponse throw.
                return new JSONObject(new String(body, "UTF-8"));
            }
        };
    }
}
