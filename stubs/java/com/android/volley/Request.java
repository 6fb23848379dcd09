/*
 * Stand-in for the Volley fork's request (see Response.java): an HTTP GET whose body is parsed by
 * the subclass. A cancelled request delivers nothing.
 */
package com.android.volley;

public abstract class Request<T> {

    private final String mUrl;
    private final Response.ResponseListener<T> mListener;
    private volatile boolean mCanceled;

    public Request(String url, Response.ResponseListener<T> listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    protected abstract T parseResponse(byte[] body) throws Exception;

    void deliverResponse(T response) {
        if (!mCanceled) {
            mListener.onResponse(response);
        }
    }

    void deliverError(VolleyError error) {
        if (!mCanceled) {
            mListener.onErrorResponse(error);
        }
    }
}
