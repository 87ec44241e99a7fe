package com.quamerix.lockapp.aos.module.widget;

/**
 * Lock Active Listener
 */
public interface OnActiveListener {
    /**
     * Carries no data; listeners learn only that the lock became active.
     */
    void onActive();
}
