/*
 * Callback reporting a push on/off change: the requested state and whether it succeeded.
 */
package com.jalrevex.math.ui.listeners;

public interface OnPushChangedListener {
    void onPushChanged(boolean isOpen, boolean isSuccessed);
}
