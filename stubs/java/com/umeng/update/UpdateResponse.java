/*
 * Stand-in for the Umeng update SDK's answer (see UmengUpdateAgent).
 */
package com.umeng.update;

public class UpdateResponse {

    public final String version;

    public UpdateResponse(String version) {
        this.version = version;
    }
}
