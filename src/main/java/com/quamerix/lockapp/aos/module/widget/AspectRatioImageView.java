/*
 * An ImageView that takes the full offered width and sets its height to keep the drawable's aspect
 * ratio. Without a drawable it measures 0 by 0.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if(d==null){
            setMeasuredDimension(0,0);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, and integer division truncates the result. For example,
        // width 1080 with a 400x300 drawable gives 1080 * 300 / 400 = 810.
        int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        setMeasuredDimension(width,height);
    }

}
