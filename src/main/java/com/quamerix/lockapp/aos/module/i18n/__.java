/*
 * Looks up R.string texts. i and the one-argument translate read AppDelegate's resources, so the
 * result follows the locale those resources hold when the call is made.
 */
package com.quamerix.lockapp.aos.module.i18n;

import android.content.Context;

import com.quamerix.lockapp.aos.AppDelegate;

/**
 * String lookups by R.string id. They read the application's resources, which carry the language
 * AppDelegate applies at start and the language picker applies later.
 */
public class __ {

    /**
     * The strings of all ids joined in order.
     */
    public static String i(int... ids) {
        // With no ids the result is an empty string. Texts are joined without separators, so i(a,
        // b) equals translate(a) + translate(b).
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(translate(id));
        }
        return text.toString();
    }

    public static String translate(int id) {
        return AppDelegate.getInstance().getResources().getString(id);
    }

    /**
     * The string of id with argument filled in, read through the given context.
     */
    public static String translate(int id, String argument, Context context) {
        // Reads through the passed context rather than AppDelegate, so the text follows that
        // context's configuration.
        return context.getResources().getString(id, argument);
    }
}
