/*
 * Applies the Montserrat light font from the app's assets to text views, loading the asset once
 * per cache and then reusing it. setLightFont and setLightFontOnSharedViews share one cached
 * Typeface, while setLightFontOnViews fills its own. The asset may therefore be loaded twice.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class TypefaceHelper {
    private static Typeface lightTypeface;
    public static void setLightFont(Context context, TextView textView){
        if (lightTypeface == null) {
            String fontPath = "fonts/Montserrat-Light.otf";
            lightTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        }
        textView.setTypeface(lightTypeface);
    }
    private static Typeface viewsTypeface;
    public static void setLightFontOnViews(Context context, View ... views){
        if (viewsTypeface == null) {
            String fontPath = "fonts/Montserrat-Light.otf";
            viewsTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        }
        for (View view : views){
            // Null entries are skipped; any other view must be a TextView or a subclass of it, or
            // the cast throws ClassCastException.
            if (view != null) ((TextView)view).setTypeface(viewsTypeface);
        }
    }
    public static void setLightFontOnSharedViews(Context context, View ... views){
        if (lightTypeface == null) {
            String fontPath = "fonts/Montserrat-Light.otf";
            lightTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        }
        for (View view : views){
            if (view != null){
                TextView textView = (TextView) view;
                textView.setTypeface(lightTypeface);
            }
        }
    }
}
