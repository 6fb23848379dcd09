/*
 * A header row, inflated from a layout, whose left label, search box and right button all report
 * to one HeadViewListener, and each call carries the searchEnabled flag read from XML. A tap on
 * the right button or the keyboard's search key also calls doSearch with the trimmed box text, so
 * a caller can keep its search in one place. setListener must be called before any tap, because
 * the handlers call the listener directly.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevex.math.R;

/**
 * A header with a left text, a search box and a search button on the right. With searchEnabled
 * false (attribute) only the left text shows.
 */
public class HeaderSearchView extends LinearLayout implements View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Callbacks for the header; every method gets the searchEnabled flag, so one listener can
     * serve both modes.
     */
    public interface HeadViewListener {
        void onLeftViewClick(TextView view, boolean searchEnabled);

        void onSearchViewClick(EditText searchEdittext, boolean searchEnabled);

        void onRightViewClick(TextView view, boolean searchEnabled);

        void onKeyboardSearchClick(boolean searchEnabled);

        void doSearch(HeaderSearchView searchView, String keyword);
    }

    /**
     * Empty implementation, so a caller overrides only the callbacks it needs.
     */
    public static class SimpleHeadViewListener implements HeadViewListener {
        @Override
        public void onLeftViewClick(TextView view, boolean searchEnabled) {
        }

        @Override
        public void onSearchViewClick(EditText searchEdittext, boolean searchEnabled) {
        }

        @Override
        public void onRightViewClick(TextView view, boolean searchEnabled) {
        }

        @Override
        public void onKeyboardSearchClick(boolean searchEnabled) {
        }

        @Override
        public void doSearch(HeaderSearchView searchView, String keyword) {
        }
    }

    private final TextView mLeftView;
    private final EditText mSearchView;
    private final TextView mRightView;
    /**
     * Fixed at construction from the searchEnabled attribute.
     */
    private final boolean mSearchEnabled;
    private HeadViewListener mListener;

    public HeaderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_header_search, this);
        mLeftView = (TextView) findViewById(R.id.header_left);
        mSearchView = (EditText) findViewById(R.id.header_search);
        mRightView = (TextView) findViewById(R.id.header_right);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderSearchView);
        mLeftView.setText(a.getString(R.styleable.HeaderSearchView_leftText));
        // Defaults to true when the attribute is absent.
        mSearchEnabled = a.getBoolean(R.styleable.HeaderSearchView_searchEnabled, true);
        // Releases the styled attributes once they are read; they must not be touched after this.
        a.recycle();
        // INVISIBLE rather than GONE keeps the space of the box and the button, so the left label
        // stays in place in both modes.
        mSearchView.setVisibility(mSearchEnabled ? VISIBLE : INVISIBLE);
        mRightView.setVisibility(mSearchEnabled ? VISIBLE : INVISIBLE);

        mLeftView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mSearchView.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftView) {
            mListener.onLeftViewClick(mLeftView, mSearchEnabled);
        } else if (v == mSearchView) {
            mListener.onSearchViewClick(mSearchView, mSearchEnabled);
        } else {
            // A right tap runs onRightViewClick first, then doSearch.
            mListener.onRightViewClick(mRightView, mSearchEnabled);
            mListener.doSearch(this, getSearchKeyword());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            // Other editor actions return false, so the system handles them as usual.
            return false;
        }
        mListener.onKeyboardSearchClick(mSearchEnabled);
        mListener.doSearch(this, getSearchKeyword());
        return true;
    }

    public void setListener(HeadViewListener listener) {
        mListener = listener;
    }

    public void setLeftText(String text) {
        mLeftView.setText(text);
    }

    public String getSearchKeyword() {
        // Surrounding spaces are cut: "  sum " gives "sum", and a blank box gives "".
        return mSearchView.getText().toString().trim();
    }

    public void setSearchKeyword(String keyword) {
        mSearchView.setText(keyword);
    }
}
