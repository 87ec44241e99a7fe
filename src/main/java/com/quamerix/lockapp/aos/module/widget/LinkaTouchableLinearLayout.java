/*
 * A LinearLayout with the same press feedback and disabled dimming as LinkaButton, but with no
 * font handling. The init and applyStyle hooks are empty, so only the touch handling and
 * setEnabled change its behaviour.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinkaTouchableLinearLayout extends LinearLayout {

    public LinkaTouchableLinearLayout(Context context) {
        super(context);
        init();
    }

    public LinkaTouchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyStyle(attrs);
    }

    public LinkaTouchableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        applyStyle(attrs);
    }

    private void init() {

    }

    /**
     * Runs from setEnabled. Alpha covers the layout and all its children, so a disabled row fades
     * as a whole.
     */
    void updateAlpha() {
        if (isEnabled()) {
            setAlpha(1f);
        } else {
            setAlpha(0.2f);
        }
    }

    void applyStyle(AttributeSet attrs) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (getBackground() != null)
                    getBackground().setColorFilter(Color.argb(100, 155, 155, 155), PorterDuff.Mode.DST_IN);
                break;

            // Falls through to UP, so a cancelled gesture also removes the pressed tint.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                if (getBackground() != null)
                    getBackground().setColorFilter(null);
                break;
        }
        if (getBackground() != null)
            this.getBackground().invalidateSelf();
        // The layout must be clickable, which setOnClickListener ensures. Then super consumes
        // ACTION_DOWN, and the later UP or CANCEL that clears the filter is delivered here.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAlpha();
    }
}
