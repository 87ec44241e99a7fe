package com.quamerix.lockapp.aos.module.i18n;

/**
 * The older name of the string lookup in __.
 */
public class Translator {

    /**
     * Forwards to __.translate, so both give the same string.
     */
    public static String translate(int id) {
        return __.translate(id);
    }
}
