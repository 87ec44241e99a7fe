/*
 * Gives every screen the same helpers: a toolbar whose back icon calls the overridable
 * closeActivity, keyboard show and hide, empty-field checks, location permission and settings
 * prompts, and a country dial-code picker. The static instance is overwritten in onCreate and
 * onResume, so it names whichever screen last came to the front. Two progress dialogs live side by
 * side: loadingDialog belongs to one screen and is reused across calls, while the static
 * loadingDailog is shared so any code can close it without holding the screen that opened it.
 */
package com.quamerix.lockapp.aos.module.core;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.adapters.CountryCodeAdapter;
import com.quamerix.lockapp.aos.module.dataobjects.CurrencyTypes;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.SimpleTextWatcher;
import com.quamerix.lockapp.aos.module.i18n.__;

import java.util.List;

/**
 * Base of every screen: toolbar, keyboard, loading dialogs, input checks, permissions and the
 * country code picker. instance is the screen in front, set in onCreate and onResume.
 */
public class CoreActivity extends AppCompatActivity {

    /**
     * Set again in onResume so that returning to an older screen makes it current once more;
     * nothing here clears it.
     */
    public static CoreActivity instance;

    /**
     * Request code handed to requestPermissions; the answer reaches onRequestPermissionsResult
     * with this value, kept apart from the fragments' 102.
     */
    static final int REQUEST_LOCATION_PERMISSION = 101;

    /**
     * Shared by showLoadingDailog and the static hideLoadingDailog, so any screen can close it.
     */
    static ProgressDialog loadingDailog;

    /**
     * Created on the first showLoading and reused, so later calls only change its message.
     */
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    /**
     * Needs a layout with R.id.toolbar and R.id.toolbar_title. The back icon closes the screen
     * through closeActivity, which subclasses override.
     */
    public void addToolbarView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The empty title hides the action bar's own title; the visible text lives in
        // R.id.toolbar_title instead.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        setFontType(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through closeActivity rather than finish so that subclass overrides run.
                closeActivity();
            }
        });
    }

    public void closeActivity() {
        // Hidden before finish, while the focused view still has a window token to hide by.
        hideKeyboard();
        finish();
    }

    public void setFontType(int textViewId) {
        TextView textView = (TextView) findViewById(textViewId);
        if (textView != null) {
            // The typeface is loaded from assets on every call; a layout without the view is
            // skipped without error.
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.otf"));
        }
    }

    /**
     * True only when every field holds something other than spaces.
     */
    public boolean validateInputDetails(TextView... fields) {
        for (TextView field : fields) {
            // trim makes a field of only spaces count as empty; calling with no fields at all
            // returns true.
            if (field.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void hideKeyboard() {
        // With nothing focused there is no window token, so the keyboard is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showSoftKeyboard(EditText editText) {
        // Focus first, because showSoftInput acts on the view that currently has focus.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showKeyBoard() {
        // Sets the window's soft input mode instead of showing the keyboard directly, so it
        // applies when the window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Not cancelable, so Back cannot close it; only hideLoading does.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when no dialog was ever created or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDailog(Context context, String message) {
        // Any earlier shared dialog is closed first, so at most one is tracked and none is left
        // open without a reference.
        hideLoadingDailog();
        // Indeterminate, not cancelable, with an empty title.
        loadingDailog = ProgressDialog.show(context, "", message, true, false);
    }

    public static void hideLoadingDailog() {
        if (loadingDailog != null && loadingDailog.isShowing()) {
            loadingDailog.dismiss();
        }
        // Cleared even when it was not showing, so the next show starts from nothing.
        loadingDailog = null;
    }

    /**
     * Asks for fine location when it has not been granted yet.
     */
    public void checkUserPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in onRequestPermissionsResult; this method does not wait
            // for it.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * Returns true when GPS or network location is on. Otherwise offers the location settings and
     * returns false.
     */
    public boolean requestEnableLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        LogHelper.i("CoreActivity", "Location is off, asking to enable it");
        new AlertDialog.Builder(this)
                .setTitle(__.i(R.string.location_disabled))
                .setMessage(__.i(R.string.enable_location_message))
                .setPositiveButton(__.i(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; the outcome is not reported back to
                        // this screen.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(__.i(R.string.cancel), null)
                .show();
        // Returns false at once, while the dialog is still open.
        return false;
    }

    public void androidVersionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(__.i(R.string.android_version_title))
                .setMessage(__.i(R.string.android_version_message))
                .setNegativeButton(__.i(R.string.ok), null)
                .show();
    }

    /**
     * A searchable list of countries. Picking one puts its dial code on the button and limits the
     * number field to that country's digit count.
     */
    public void showCountryCodeDialog(final Button codeButton, final EditText numberField, List<CurrencyTypes> countryCodes, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.country_code_dialog);
        EditText search = (EditText) dialog.findViewById(R.id.country_code_search);
        ListView list = (ListView) dialog.findViewById(R.id.country_code_list);
        final CountryCodeAdapter adapter = new CountryCodeAdapter(context, R.layout.country_code_dialog_row, countryCodes);
        list.setAdapter(adapter);
        search.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the list again by the whole search text.
                adapter.getFilter().filter(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CurrencyTypes picked = adapter.getItem(position);
                codeButton.setText(picked.getCountryCode());
                // The digit count is stored as text, e.g. "10" gives a LengthFilter of 10
                // characters; a value that is not a number throws NumberFormatException here.
                // Setting the array replaces any earlier filters on the field.
                numberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(picked.getMobileNumberCount()))});
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Index of the entry whose sys_country_code is the given ISO3 code, or 0 when none matches.
     */
    public int getCountryCodeIndex(String iso3CountryCode, List<CurrencyTypes> countryCodes) {
        for (int i = 0; i < countryCodes.size(); i++) {
            // Case is ignored, so "usa" matches "USA".
            if (countryCodes.get(i).getSysCountryCode().equalsIgnoreCase(iso3CountryCode)) {
                return i;
            }
        }
        // A miss falls back to the first entry, so callers cannot tell it from a real match at
        // index 0.
        return 0;
    }
}
