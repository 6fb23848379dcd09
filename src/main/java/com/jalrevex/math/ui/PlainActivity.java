package com.jalrevex.math.ui;

import android.os.Bundle;

import com.jalrevex.math.R;

/**
 * A screen with only its header, titled with its label; nothing is built behind these screens yet.
 */
public class PlainActivity extends SwipableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the header layout is set; gestures and the header are then set up in the same order
        // the other swipeable screens use.
        setContentView(R.layout.header);
        initGestures();
        initHeader();
    }
}
