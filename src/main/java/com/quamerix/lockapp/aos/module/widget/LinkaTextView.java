/*
 * A TextView that always uses Montserrat-Light from the app assets.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LinkaTextView extends TextView {

    public LinkaTextView(Context context) {
        super(context);
        applyFont(null);
    }

    public LinkaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public LinkaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    /**
     * attrs is not read. Each new instance loads the typeface from the assets again.
     */
    private void applyFont(AttributeSet attrs) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Light.otf"));
    }

}
