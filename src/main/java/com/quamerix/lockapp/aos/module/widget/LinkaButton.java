/*
 * A Button that fades its background while pressed and drops to 20% opacity when disabled. Its
 * typeface comes from the fontName styled attribute, or from a default asset font when the
 * attribute is not set. Attributes are read only by the constructors that receive an AttributeSet;
 * the one-argument constructor keeps the platform typeface.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.quamerix.lockapp.aos.aos.R;

public class LinkaButton extends Button {

    public LinkaButton(Context context) {
        super(context);
        init();
    }

    public LinkaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyStyle(attrs);
    }

    public LinkaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        applyStyle(attrs);
    }

    private void init() {

    }

    /**
     * Runs from setEnabled. Alpha applies to the whole view, so the text is dimmed along with the
     * background.
     */
    void updateAlpha() {
        if (isEnabled()) {
            setAlpha(1f);
        } else {
            setAlpha(0.2f);
        }
    }

    void applyStyle(AttributeSet attrs) {
        // The typed array is recycled once the font has been read, and it must not be used after
        // that.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LinkaWidget);
        setFontFace(typedArray);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (getBackground() != null)
                    getBackground().setColorFilter(Color.argb(100, 155, 155, 155), PorterDuff.Mode.DST_IN);
                break;

            // CANCEL falls through to UP, so the filter is also cleared when the gesture is taken
            // away, not only when the finger lifts.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                if (getBackground() != null)
                    getBackground().setColorFilter(null);
                break;
        }

        // invalidateSelf makes the drawable redraw with the filter just set or cleared.
        if (getBackground() != null)
            getBackground().invalidateSelf();

        // super still handles the pressed state and click dispatch, and its result is what is
        // returned.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAlpha();
    }

    void setFontFace(TypedArray typedArray) {
        // A null typed array leaves font null, which selects the default font below.
        String font = null;
        if (typedArray != null)
            font = typedArray.getString(R.styleable.LinkaWidget_fontName);

        // fontName is a file name under fonts/. Without it, Montserrat-Light.otf is used.
        if (font != null)
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font));
        else
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Light.otf"));
    }

}
