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
     * attrs is not read. Every instance loads fonts/Montserrat-Light.otf from the app assets, the
     * same file LinkaTextView uses.
     */
    private void applyFont(AttributeSet attrs) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Light.otf"));
    }

}
