/*
 * Shows one banner as a cropped, full-size image and opens its link in CommonWebActivity when
 * tapped. The banner arrives as a fragment argument and is bound once the view exists. with may
 * rebind it later, and each bind cancels the previous image download so only the latest banner's
 * image reaches the view.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.jalrevex.math.module.Banner;
import com.jalrevex.math.request.JYVolley;
import com.zyt.common.BaseFragment;

public class BannerFragment extends BaseFragment implements View.OnClickListener {

    public interface Callback {
        boolean isLogin();
    }

    private Banner mBanner;

    /**
     * The last image download started, cleared whenever it is cancelled.
     */
    private Request<Bitmap> mImageRequest;

    public static BannerFragment newInstance(Banner banner) {
        BannerFragment f = new BannerFragment();
        Bundle args = new Bundle();
        args.putSerializable("banner", banner);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView view = new ImageView(getActivity());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Always binds the banner from the arguments, which also holds when the fragment is
        // recreated.
        with((Banner) getArguments().getSerializable("banner"));
    }

    /**
     * Binds the banner now, or when the view is created if it is not yet.
     */
    public void with(Banner banner) {
        // Kept even when there is no view yet, because onClick reads mBanner.
        mBanner = banner;
        final ImageView view = (ImageView) getView();
        if (view == null) {
            return;
        }
        if (mImageRequest != null) {
            mImageRequest.cancel();
            mImageRequest = null;
        }
        // A nonzero resource id wins; with 0, mImageUrl is downloaded instead.
        if (banner.mResId != 0) {
            view.setImageResource(banner.mResId);
        } else {
            mImageRequest = new Request<Bitmap>(banner.mImageUrl,
                    new Response.SimpleResponseListener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            view.setImageBitmap(bitmap);
                        }
                    }) {
                @Override
                protected Bitmap parseResponse(byte[] body) {
                    // decodeByteArray returns null when the bytes are not an image.
                    return BitmapFactory.decodeByteArray(body, 0, body.length);
                }
            };
            JYVolley.getInstance().getRequestQueue().add(mImageRequest);
        }
    }

    @Override
    public void onClick(View v) {
        // The link goes to CommonWebActivity as extra "url", and that screen loads it as given.
        startActivity(new Intent(getActivityContext(), CommonWebActivity.class)
                .putExtra("url", mBanner.mUrl));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending download is cancelled along with the view it would have filled.
        if (mImageRequest != null) {
            mImageRequest.cancel();
            mImageRequest = null;
        }
    }
}
