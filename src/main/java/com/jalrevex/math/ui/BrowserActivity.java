/*
 * A CommonWebActivity whose header is shown unless the intent sets "show_title" to false.
 */
package com.jalrevex.math.ui;

import android.os.Bundle;
import android.view.View;

import com.jalrevex.math.R;

public class BrowserActivity extends CommonWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already set the layout that holds the header.
        findView(R.id.header).setVisibility(
                getIntent().getBooleanExtra("show_title", true) ? View.VISIBLE : View.GONE);
    }
}
