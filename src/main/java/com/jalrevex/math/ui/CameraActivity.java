/*
 * The camera screen, shown as a PlainActivity with only its header.
 */
package com.jalrevex.math.ui;

public class CameraActivity extends PlainActivity {
}
