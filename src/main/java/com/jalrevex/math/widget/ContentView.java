/*
 * Holds three full-size status labels (empty, loading and error) as its first children. The labels
 * are built hidden in the constructor. Each show call makes exactly one of them visible and hides
 * the other two. A tap on the error label goes to the registered ContentListener.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrevex.math.R;

public class ContentView extends FrameLayout {

    public interface ContentListener {
        void onErrorClick(View v);
    }

    private final TextView mEmptyView;
    private final TextView mLoadingView;
    private final TextView mErrorView;
    private ContentListener mListener;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added here in the constructor, so these three come before any other children.
        mEmptyView = addState(R.string.content_empty);
        mLoadingView = addState(R.string.content_loading);
        mErrorView = addState(R.string.content_error);
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called directly, so setContentListener must come before the
                // error label can be tapped.
                mListener.onErrorClick(v);
            }
        });
    }

    private TextView addState(int textId) {
        TextView view = new TextView(getContext());
        view.setText(textId);
        view.setGravity(Gravity.CENTER);
        // Starts hidden; nothing shows until one of the show methods is called.
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setContentListener(ContentListener listener) {
        mListener = listener;
    }

    private void show(View state) {
        // Only the three labels are touched, and other children keep their visibility. No call
        // hides all three at once.
        mEmptyView.setVisibility(state == mEmptyView ? VISIBLE : GONE);
        mLoadingView.setVisibility(state == mLoadingView ? VISIBLE : GONE);
        mErrorView.setVisibility(state == mErrorView ? VISIBLE : GONE);
    }

    public void showEmptyView() {
        show(mEmptyView);
    }

    public void showLoadingView() {
        show(mLoadingView);
    }

    public void showErrorView() {
        show(mErrorView);
    }
}
