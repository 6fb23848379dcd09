/*
 * Immutable banner data, Serializable so BannerFragment can pass it through fragment arguments. A
 * nonzero mResId is shown instead of mImageUrl.
 */
package com.jalrevex.math.module;

import java.io.Serializable;

public class Banner implements Serializable {

    public final int mType;
    public final int mResId;
    public final String mUrl;
    public final String mImageUrl;

    public Banner(int type, int resId, String url, String imageUrl) {
        mType = type;
        mResId = resId;
        mUrl = url;
        mImageUrl = imageUrl;
    }
}
