package com.quamerix.lockapp.aos.module.widget;

/**
 * Lock Status Change Listener
 */
public interface OnStateChangeListener {
    /**
     * On status changes
     *
     * @param open Is open
     */
    void onStateChange(boolean open);
}
