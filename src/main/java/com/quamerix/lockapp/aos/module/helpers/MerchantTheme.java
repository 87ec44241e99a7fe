/*
 * Resolves the merchant's two colours lazily and applies them to text, buttons, backgrounds,
 * images, progress bars and map markers. Every getter goes through ensureLoaded, which reads the
 * saved MerchantDetails through PreferenceStore the first time the store is ready and keeps the
 * result; until then the Environment defaults are returned. All apply methods end in
 * applyBackgroundColor, tintProgress or a text colour, and buttons also get a text colour chosen
 * for contrast with their fill.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.model.Environment;

/**
 * The merchant's two colours: color1 is the primary one, color2 the secondary one. They come from
 * the saved MerchantDetails (hex RGB digits without '#'), with Environment's colours where the
 * merchant has none.
 */
public class MerchantTheme {

    /**
     * These defaults stay in force while the store is not ready, and per colour when the merchant
     * leaves one empty.
     */
    static String primaryColorHex = Environment.color1;
    static String secondaryColorHex = Environment.color2;
    /**
     * Set once the colours were read from a ready PreferenceStore. Until then every read tries
     * again, because some screens theme their views before initialising the store.
     */
    static boolean loaded = false;

    /**
     * Reads the colours of the saved merchant again, for example after a service was chosen.
     */
    public static void loadColors() {
        // Returning without setting loaded makes the next getter try again.
        if (PreferenceStore.prefs == null) {
            return;
        }
        MerchantDetails details = PreferenceStore.loadMerchantDetails();
        // Each colour falls back on its own, so a merchant may set just one.
        primaryColorHex = isEmpty(details.color1) ? Environment.color1 : details.color1;
        secondaryColorHex = isEmpty(details.color2) ? Environment.color2 : details.color2;
        loaded = true;
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static void ensureLoaded() {
        if (!loaded) {
            loadColors();
        }
    }

    public static int getPrimaryColorInt() {
        ensureLoaded();
        // parseColor throws IllegalArgumentException for text that is not valid hex; six digits
        // give an opaque colour, eight put alpha first.
        return Color.parseColor("#" + primaryColorHex);
    }

    public static int getSecondaryColorInt() {
        ensureLoaded();
        return Color.parseColor("#" + secondaryColorHex);
    }

    /**
     * Six hex digits without '#'.
     */
    public static String getSecondaryColorHex() {
        ensureLoaded();
        return secondaryColorHex;
    }

    /**
     * The colour the scanner screen is themed in: the secondary one.
     */
    public static int getThemeColor() {
        return getSecondaryColorInt();
    }

    /**
     * White on dark colours, near-black on light ones, so text stays readable on either.
     */
    static int readableTextColor(int backgroundColor) {
        // Weighted luminance on a 0 to 255 scale, e.g. yellow (255,255,0) gives 76.2 + 149.7 =
        // 225.9, above 160, so dark text; blue (0,0,255) gives 29.1, so white.
        double luminance = 0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor) + 0.114 * Color.blue(backgroundColor);
        return luminance > 160 ? Color.parseColor("#212121") : Color.WHITE;
    }

    static void applyBackgroundColor(View view, int color) {
        Drawable background = view.getBackground();
        if (background != null) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views sharing the background resource; SRC_ATOP keeps the shape and transparency and
            // replaces only the colour.
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            view.invalidate();
        } else {
            // Views without a background drawable get a plain colour fill instead.
            view.setBackgroundColor(color);
        }
    }

    static void applyButtonColor(Button button, int color) {
        applyBackgroundColor(button, color);
        button.setTextColor(readableTextColor(color));
    }

    public static void applyPrimaryTextColor(TextView textView) {
        textView.setTextColor(getPrimaryColorInt());
    }

    public static void applySecondaryTextColor(TextView textView) {
        textView.setTextColor(getSecondaryColorInt());
    }

    public static void applyPrimaryButtonColor(Button button) {
        applyButtonColor(button, getPrimaryColorInt());
    }

    public static void applySecondaryButtonColor(Button button) {
        applyButtonColor(button, getSecondaryColorInt());
    }

    /**
     * The grey of a button that can't be used; it doesn't change the button's state.
     */
    public static void applyDisabledButtonColor(Button button) {
        applyButtonColor(button, ContextCompat.getColor(button.getContext(), R.color.disabled_button));
    }

    public static void applyPrimaryBackground(View view) {
        applyBackgroundColor(view, getPrimaryColorInt());
    }

    public static void applySecondaryBackground(View view) {
        applyBackgroundColor(view, getSecondaryColorInt());
    }

    public static void applyPrimaryImageTint(ImageView imageView) {
        // SRC_IN paints only the image's opaque pixels, so an icon keeps its outline.
        imageView.setColorFilter(getPrimaryColorInt(), PorterDuff.Mode.SRC_IN);
    }

    public static void applyPrimaryProgressTint(ProgressBar progressBar) {
        tintProgress(progressBar, getPrimaryColorInt());
    }

    public static void tintProgressBar(ProgressBar progressBar) {
        tintProgress(progressBar, getSecondaryColorInt());
    }

    static void tintProgress(ProgressBar progressBar, int color) {
        // Both drawables are tinted so spinning and determinate bars alike take the colour; mutate
        // keeps the tint off other bars using the same drawable.
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (progressBar.getProgressDrawable() != null) {
            progressBar.getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Text takes the theme colour as its text colour.
     */
    public static void applyTheme(TextView textView) {
        textView.setTextColor(getThemeColor());
    }

    /**
     * Any other view takes the theme colour as its background.
     */
    public static void applyTheme(View view) {
        applyBackgroundColor(view, getThemeColor());
    }

    public static BitmapDescriptor createPrimaryMarker(Context context) {
        return createMarker(context, getPrimaryColorInt());
    }

    public static BitmapDescriptor createSecondaryMarker(Context context) {
        return createMarker(context, getSecondaryColorInt());
    }

    /**
     * A round map marker in the colour, ringed in dark grey so a light colour shows on the map.
     */
    static BitmapDescriptor createMarker(Context context, int color) {
        // 32dp in pixels, e.g. 96 px at density 3.0.
        int size = Math.round(32 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(color);
        // The inner circle is inset by an eighth of the size, so the ring is size/8 wide: 12 px on
        // a 96 px marker.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - size / 8f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
