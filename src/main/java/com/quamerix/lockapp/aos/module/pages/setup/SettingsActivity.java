/*
 * Hosts the settings screens in one frame_layout container and keeps the toolbar title in step
 * with them. onCreate sets the layout, adds the toolbar, binds its title, colours it through
 * MerchantTheme and shows a SettingsFragment. Back presses and closeActivity both go through
 * closeFragment. closeFragment resets the title and then finishes the activity when a
 * SettingsFragment is shown, or otherwise returns to a fresh SettingsFragment. Child fragments
 * change the title through onSettingsUpdated.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;

@SuppressWarnings("UnusedDeclaration")
public class SettingsActivity extends CoreActivity implements SettingsFragment.OnSettingsFragmentListener {
    @InjectView(R.id.toolbar_title) TextView toolbarTitle;

    @Override
    public void closeActivity() {
        closeFragment();
    }

    public void closeFragment() {
        toolbarTitle.setText(R.string.settings2);
        // Checks the fragment now in the container. On the settings list, Back leaves the
        // activity; on any deeper page, a new list is pushed instead of the back stack being
        // popped.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment) {
            finish();
        } else {
            displayFragment();
        }
    }

    public void displayFragment() {
        SettingsFragment fragment = new SettingsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .addToBackStack(null)
                .commit();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogHelper.e("Language","Activtiy Result - request code "+requestCode
        +"Result code "+resultCode);
        // Restarts HomeScreenActivity with a cleared task only when request code 1010 and result
        // code 1011 both match; any other result is only logged. The fragment extra is passed as
        // 1.
        if(requestCode == 1010 && resultCode==1011){
            Intent intent = new Intent(HomeScreenActivity.instance, HomeScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("fragment",1);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        closeFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        this.addToolbarView();
        ButterKnife.inject(this);
        MerchantTheme.applySecondaryTextColor((TextView) this.findViewById(R.id.toolbar_title));

        displayFragment();
    }

    @Override
    public void onSettingsUpdated(String title) {
        toolbarTitle.setText(title);
    }
}
