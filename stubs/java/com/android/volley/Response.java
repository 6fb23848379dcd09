/*
 * Stand-in for the listener types of the Volley fork the app was built with (that fork is not served
 * by any registry). Written from the app's calls only.
 */
package com.android.volley;

public class Response {

    public interface ResponseListener<T> {
        void onResponse(T response);

        void onErrorResponse(VolleyError error);
    }

    public static class SimpleResponseListener<T> implements ResponseListener<T> {
        @Override
        public void onResponse(T response) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }
}
