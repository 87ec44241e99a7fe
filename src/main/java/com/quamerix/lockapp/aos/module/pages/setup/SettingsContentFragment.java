/*
 * Shows one settings document as HTML-formatted text. onViewCreated reads the content key from the
 * arguments, and displayContent picks a loader by that exact string. "Terms and Conditions" shows
 * the merchant's eula, "Service Agreement" shows its service agreement, and any other value leaves
 * the view as inflated. Both loaders read the merchant details from PreferenceStore each time they
 * display.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;

public class SettingsContentFragment extends CoreFragment {
    String content;
    @InjectView(R.id.txt_settings) TextView txtSettings;

    public static SettingsContentFragment newInstance() {
        Bundle args = new Bundle();

        SettingsContentFragment fragment = new SettingsContentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    // Hook called after the content is displayed; nothing to do here.
    void onViewReady() {

    }

    /**
     * Matching is exact and case sensitive, so "terms and conditions" falls to the default case.
     */
    public void displayContent() {
        // "Service" and any other value show nothing
        switch (this.content) {
            case "Terms and Conditions":
                showTermsConditions();
                return;
            case "Service Agreement":
                showServiceAgreement();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_content, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // A missing key becomes an empty string, which displayContent treats like any other
            // unknown value.
            this.content = getArguments().getString("content", "");
        }
        displayContent();
        onViewReady();
    }

    public void showServiceAgreement() {
        String text = PreferenceStore.loadMerchantDetails().service_agreement;
        // The two-argument Html.fromHtml overload with a mode flag exists only from API 24, so
        // older devices take the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            this.txtSettings.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.txtSettings.setText(Html.fromHtml(text));
        }
    }

    /**
     * Renders the same way as showServiceAgreement, but reads the eula field instead.
     */
    public void showTermsConditions() {
        String text = PreferenceStore.loadMerchantDetails().eula;
        if (Build.VERSION.SDK_INT >= 24) {
            this.txtSettings.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.txtSettings.setText(Html.fromHtml(text));
        }
    }
}
