package com.jalrevex.math.ui.listeners;

public interface OnPushChangedListener {
    /**
     * @param isOpen true for a register result, false for an unregister result
     */
    void onPushChanged(boolean isOpen, boolean isSuccessed);
}
