/*
 * A TextView that always uses Montserrat-Regular from the app assets, whatever attributes the
 * layout gives it.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LinkaTextViewRegular extends TextView {

    public LinkaTextViewRegular(Context context) {
        super(context);
        applyFont(null);
    }

    public LinkaTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public LinkaTextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    /**
     * attrs is not read. Each new instance loads the typeface from the assets again.
     */
    private void applyFont(AttributeSet attrs) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.otf"));
    }

}
