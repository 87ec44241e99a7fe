/*
 * A text span that draws and measures text with a given Typeface object rather than one looked up
 * by family name. It fakes bold or italic when the paint's current style has them and the new
 * typeface lacks them. The same change is applied for both drawing and measuring, which keeps
 * measured widths in step with the drawn text.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan {
	
    private final Typeface typeface;
    
    public StyledTypefaceSpan(String family, Typeface type) { 
    	super(family);
        typeface = type;
    }
    @SuppressWarnings("deprecation")
	private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // styles of the old typeface that the new one lacks are faked
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
    @Override
    @SuppressWarnings("deprecation")
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
    @Override
    @SuppressWarnings("deprecation")
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
