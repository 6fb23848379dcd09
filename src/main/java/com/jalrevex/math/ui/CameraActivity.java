package com.jalrevex.math.ui;

import android.os.Bundle;

import com.jalrevex.math.R;

public class CameraActivity extends SwipableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.header);
        initGestures();
        initHeader();
    }
}
