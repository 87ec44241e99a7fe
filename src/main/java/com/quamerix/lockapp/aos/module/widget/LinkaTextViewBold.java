/*
 * A TextView whose every constructor applies the same bold Montserrat-Regular typeface, so layout
 * attributes cannot change its font.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LinkaTextViewBold extends TextView {

    public LinkaTextViewBold(Context context) {
        super(context);
        applyFont(null);
    }

    public LinkaTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public LinkaTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    /**
     * attrs is not read. Every instance loads fonts/Montserrat-Regular.otf from the app assets and
     * draws it bold.
     */
    private void applyFont(AttributeSet attrs) {
        // When the loaded font has no bold face of its own, TextView renders the BOLD style by
        // faking it.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.otf"), Typeface.BOLD);
    }

}
