/*
 * Lets the user choose English or German from a list dialog that can't be dismissed by back or
 * outside taps. The choice is saved under "language_set" and applied as the default locale and
 * resource configuration. The static getSavedLanguage and applyLanguage let the application
 * reapply the saved choice at start-up. selectLanguage applies the choice to this activity, saves
 * it and finishes with result code 1011 for the caller.
 */
package com.quamerix.lockapp.aos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppLanguagePickerActivity extends Activity {

    boolean isForce = false;

    public static String getSavedLanguage() {

        // Returns an empty string when no language was ever saved, and applyLanguage skips that
        // case.
        return Prefs.getString("language_set", "");
    }

    public static void applyLanguage(String language, Context context) {

        if(language == null) {
            return;
        }

        if(language.isEmpty()) {
            return;
        }

        Locale locale = null;


        // Only "de" selects German; any other code, such as "fr", falls through to English.
        if (language.equals("de")) {
            locale = Locale.GERMAN;
        } else {
            locale = Locale.ENGLISH;
        }


        // Both steps are needed: setDefault affects Locale-based formatting in the process, while
        // updateConfiguration makes the given context load strings for the new locale.
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public void applyLanguageToActivity(String language) {

        // Unlike applyLanguage, a null language here falls back to English instead of leaving the
        // locale unchanged; an empty string also ends up English through the else branch.
        if(language == null) {
            language = "en";
        }


        Locale locale = null;


        if (language.equals("de")) {
            locale = Locale.GERMAN;
        } else {
            locale = Locale.ENGLISH;
        }


        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    void close() {
        finish();
    }


    public void saveLanguage(String language) {

        // save
        Prefs.edit().putString("language_set", language).commit();
    }

    void selectLanguage(String language) {

        // The language is applied to this activity first and then saved; the caller learns of the
        // change through result 1011.
        applyLanguageToActivity(language);
        saveLanguage(language);

        setResult(1011);
        finish();
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        ButterKnife.inject(this);

        // getExtras is called without a null check, so callers must always start this activity
        // with an extras bundle; a missing "isForce" key defaults to false.
        isForce = getIntent().getExtras().getBoolean("isForce", false);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle(__.i(R.string.select_language));

        List<String> items = new ArrayList<>();
        items.add("English");
        items.add("Deutsche");
        if(!isForce) {
            items.add(__.i(R.string.cancel));
        }


        // The item index follows insertion order: 0 is English, 1 is German, and 2 exists only
        // when the cancel entry was added because isForce is false.
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    selectLanguage("en");
                }
                if (item == 1) {
                    selectLanguage("de");
                }

                // the cancel entry is the third item, only shown when not forced
                if(item == 2) {
                    close();
                }
            }
        });


        // Without a cancel entry in force mode, the only way out of the dialog is to pick a
        // language.
        builder.setCancelable(false);

        android.app.AlertDialog alert = builder.create();

        alert.show();
    }


}
