/*
 * A RelativeLayout that builds its own two children, a centered TextView and a knob ImageView, and
 * handles its own touches. A press on the knob starts a drag, and each move places the knob under
 * the finger within the track and fades the text. On release the knob either snaps to the end or
 * animates back. The listener hears once per finished drag, with true only for an ACTION_UP past
 * the threshold.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamerix.lockapp.aos.aos.R;

/**
 * A track with a text in the middle and a round knob (swipeButtonInner) at its left end. Dragging
 * the knob past 85% of the track completes the swipe; letting go earlier sends it back. The
 * SwipeButton attrs set the text, its colour and size, and the knob's background.
 */
public class SwipeButton extends RelativeLayout {

    public interface OnSwipeCompleteListener {
        void onSwipeComplete(boolean completed);
    }

    /**
     * Compared with the knob's right edge. On a 400 px track with an 80 px knob, a swipe completes
     * once x + 80 >= 340, so x >= 260.
     */
    static final float COMPLETE_FRACTION = 0.85f;

    public ImageView swipeButtonInner;
    TextView centerText;
    OnSwipeCompleteListener swipeCompleteListener;
    /**
     * True from an ACTION_DOWN on the knob until the next up or cancel.
     */
    boolean dragging = false;

    public SwipeButton(Context context) {
        super(context);
        init(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        // attrs is null for the code-only constructor, and then every lookup below returns its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeButton);
        String text = typedArray.getString(R.styleable.SwipeButton_inner_text);
        // A fixed colour is used when the attribute is unset.
        int textColor = typedArray.getColor(R.styleable.SwipeButton_inner_text_color, 0xFF212121);
        // 0 when unset, which leaves the TextView at its default size.
        float textSize = typedArray.getDimension(R.styleable.SwipeButton_inner_text_size, 0);
        Drawable knobBackground = typedArray.getDrawable(R.styleable.SwipeButton_button_background);
        typedArray.recycle();

        centerText = new TextView(context);
        centerText.setText(text);
        centerText.setTextColor(textColor);
        if (textSize > 0) {
            // getDimension returns pixels, and setTextSize(float) takes sp, hence the conversion.
            centerText.setTextSize(DimentionUtils.pxToSp(textSize, context));
        }
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        addView(centerText, textParams);

        swipeButtonInner = new ImageView(context);
        // The app's swipe_button_knob drawable is used when no background attribute is given.
        swipeButtonInner.setBackground(knobBackground != null ? knobBackground
                : context.getResources().getDrawable(R.drawable.swipe_button_knob));
        LayoutParams knobParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        knobParams.addRule(CENTER_VERTICAL);
        // Added after the text so it draws on top. With no horizontal rule it starts at the left
        // edge.
        addView(swipeButtonInner, knobParams);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    public void setSwipeCompleteListener(OnSwipeCompleteListener listener) {
        swipeCompleteListener = listener;
    }

    float travel() {
        // The distance the knob's left edge can move. It is 0 when the knob is as wide as the
        // track or wider.
        return Math.max(0, getWidth() - swipeButtonInner.getWidth());
    }

    boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the knob starts a drag.
                dragging = event.getX() >= swipeButtonInner.getX()
                        && event.getX() <= swipeButtonInner.getX() + swipeButtonInner.getWidth();
                // Returning false for a press that misses the knob declines the gesture, so its
                // later moves and release do not start a drag.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                // Centres the knob under the finger, clamped to [0, travel]. With travel 320 and
                // an 80 px knob, a finger at 200 gives x 160.
                float x = Math.max(0, Math.min(travel(), event.getX() - swipeButtonInner.getWidth() / 2f));
                swipeButtonInner.setX(x);
                // The text fades as the knob moves: x 160 of travel 320 gives alpha 0.5. A travel
                // of 0 keeps it at 1 rather than dividing by zero.
                centerText.setAlpha(travel() > 0 ? 1 - x / travel() : 1);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                // A cancelled gesture never completes, wherever the knob is.
                boolean completed = event.getActionMasked() == MotionEvent.ACTION_UP
                        && swipeButtonInner.getX() + swipeButtonInner.getWidth() >= getWidth() * COMPLETE_FRACTION;
                if (completed) {
                    // Snaps straight to the end with no animation and hides the text.
                    swipeButtonInner.setX(travel());
                    centerText.setAlpha(0);
                } else {
                    moveButtonBack();
                }
                // Called on both outcomes, after the knob has started moving to its final place.
                if (swipeCompleteListener != null) {
                    swipeCompleteListener.onSwipeComplete(completed);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slides the knob back to the start and shows the text again, ready for another swipe.
     */
    public void moveButtonBack() {
        // Both animations last 200 ms and run together. The listener is not called again.
        swipeButtonInner.animate().x(0).setDuration(200).start();
        centerText.animate().alpha(1).setDuration(200).start();
    }
}
