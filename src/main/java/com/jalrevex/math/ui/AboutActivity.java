/*
 * The about screen, shown as a PlainActivity with only its header.
 */
package com.jalrevex.math.ui;

public class AboutActivity extends PlainActivity {
}
