/*
 * Shows the settings screen. It fills the name and email from the stored user profile, shows the
 * app version, and routes row taps. A tap starts another activity, opens a logout confirmation, or
 * tells the host through OnSettingsFragmentListener and then pushes a SettingsContentFragment
 * titled for that row. onAttach requires the host activity to implement the listener. A confirmed
 * logout calls the merchant API, and on success clears preferences and restarts the app at the
 * splash activity in a fresh task.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamerix.lockapp.aos.AppLanguagePickerActivity;
import com.quamerix.lockapp.aos.AppSplashActivity;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.UserProfile;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.pages.prelogin.ChooseServiceActivity;
import com.quamerix.lockapp.aos.module.utils.HttpUtils;

import retrofit2.Response;

public class SettingsFragment extends CoreFragment implements View.OnClickListener {

    /**
     * These fields are set by SettingsFragment$$ViewInjector in onCreateView and set back to null
     * in onDestroyView, so use them only while the view exists.
     */
    @InjectView(R.id.settings_layout1)
    LinearLayout settingsLayout1;
    @InjectView(R.id.settings_layout2)
    LinearLayout settingsLayout2;
    @InjectView(R.id.settings_layout3)
    LinearLayout settingsLayout3;
    @InjectView(R.id.logout_layout)
    LinearLayout logoutLayout;
    @InjectView(R.id.settings_text1)
    TextView settingsText1;
    @InjectView(R.id.settings_text2)
    TextView settingsText2;
    @InjectView(R.id.settings_text3)
    TextView settingsText3;
    @InjectView(R.id.first_name_field)
    TextView firstNameField;
    @InjectView(R.id.last_name_field)
    TextView lastNameField;
    @InjectView(R.id.email_field)
    TextView emailField;
    @InjectView(R.id.app_version)
    TextView appVersion;

    /**
     * The host activity, stored in onAttach and cleared in onDetach; onClick checks it for null
     * before calling it.
     */
    OnSettingsFragmentListener listener;

    /**
     * The Bundle is empty, so getArguments() is non-null in onViewCreated but carries no values.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    void prepareArguments() {

    }

    /**
     * "No" only dismisses the dialog. "Yes" shows a loader and then either calls the logout API or
     * reports that there is no network.
     */
    void showLogoutDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(R.string.logout_question)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading("Logging Out...");
                        // Connectivity is checked before the request. When offline, the loader is
                        // hidden, a toast is shown, and nothing else changes.
                        if (HttpUtils.isNetworkAvailable(getContext())) {
                            LinkaMerchantAPIServiceImpl.logout(getActivity(), new ResponseCallback<LinkaAPIServiceResponse>() {
                                @Override
                                public void onError(int errCode, String errMsg) {
                                    // On an error only the loader is hidden; preferences are kept
                                    // and the user stays on this screen.
                                    hideLoading();
                                }

                                @Override
                                public void onResponse(Response<LinkaAPIServiceResponse> response) {
                                    hideLoading();
                                    // Preferences are cleared before the splash activity starts,
                                    // so it starts from empty stored state.
                                    PreferenceStore.clearPrefs();
                                    Intent intent = new Intent(getContext(), AppSplashActivity.class);
                                    // NEW_TASK combined with CLEAR_TASK empties the existing task,
                                    // so the splash activity becomes its root and Back cannot
                                    // return to the settings screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                        } else {
                            hideLoading();
                            Toast.makeText(getContext(), "Please check network", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnSettingsFragmentListener; the ClassCastException
            // is rethrown with a message that names the activity.
            listener = (OnSettingsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSettingsFragmentListener");
        }

    }

    @Override
    public void onClick(View v) {
        // Only the settings_layout2 and settings_layout3 cases reach the code below the switch.
        // The other handled rows return early. For example, tapping settings_layout2 sets "Terms
        // and Conditions", which goes to the listener and into the "content" argument.
        String title = null;
        switch (v.getId()) {
            case R.id.settings_layout1:
                // The static HomeScreenActivity.instance and SettingsActivity.instance must both
                // be non-null when this row is tapped.
                startActivity(new Intent(HomeScreenActivity.instance, ChooseServiceActivity.class));
                SettingsActivity.instance.finish();
                return;
            case R.id.settings_layout2:
                title = "Terms and Conditions";
                break;
            case R.id.settings_layout3:
                title = "Service Agreement";
                break;
            case R.id.logout_layout:
                showLogoutDialog();
                return;
            case R.id.language_layout:
                // The picker is started from the activity, not the fragment, so its result goes to
                // the activity's onActivityResult with request code 1010.
                getActivity().startActivityForResult(new Intent(getActivity(), AppLanguagePickerActivity.class).putExtra("isForce", false), 1010);
                return;
        }
        if (listener != null) {
            listener.onSettingsUpdated(title);
        }

        // The content fragment replaces whatever is in frame_layout, and addToBackStack(null) lets
        // Back return to this settings screen.
        Fragment newFragment = new SettingsContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", title);
        newFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_layout, newFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.inject(this, view);
        settingsLayout1.setOnClickListener(this);
        settingsLayout2.setOnClickListener(this);
        settingsLayout3.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        // language_layout is not one of the injected fields, so it is looked up directly; it must
        // exist in fragment_settings.
        view.findViewById(R.id.language_layout).setOnClickListener(this);

        // The profile is dereferenced without a check, so loadUserProfile must return an object at
        // this point.
        UserProfile profile = PreferenceStore.loadUserProfile();
        emailField.setText(profile.email);
        lastNameField.setText(profile.last_name);
        firstNameField.setText(profile.first_name);

        showAppInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();

        }
        prepareArguments();
    }


    /**
     * Reads versionName through HomeScreenActivity.instance. If the package is not found,
     * versionName stays "" and the label shows only the localized app_version prefix. No separator
     * is added between the prefix and the version.
     */
    public void showAppInfo() {
        String versionName = "";
        try {
            PackageInfo pInfo = HomeScreenActivity.instance.getPackageManager().getPackageInfo(HomeScreenActivity.instance.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion.setText(__.i(R.string.app_version) + versionName);
    }

    /**
     * Called with the title of the tapped row just before its content fragment is pushed.
     */
    public interface OnSettingsFragmentListener {
        public void onSettingsUpdated(String title);
    }

}
