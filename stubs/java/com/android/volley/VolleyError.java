/*
 * Stand-in for Volley's error type (see Response.java).
 */
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
