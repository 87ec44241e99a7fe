/*
 * Hosts the help pages in frame_layout and keeps the toolbar title in step with them. onCreate
 * reads the ride flags from the launching intent and shows a topic list. The list fragments report
 * the chosen topic's title through onHelpPageUpdated. Back presses and closeActivity both go
 * through closeFragment, which either finishes the activity from a topic list or shows a fresh
 * list from a content page.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;

public class HelpPageActivity extends CoreActivity implements HelpPageRideEndedFragment.OnHelpPageFragmentListener, HelpPageInRideFragment.OnHelpPageFragmentListener {

    /**
     * Read once from the intent in onCreate and used each time displayFragment picks a list.
     */
    public boolean isInRide, isInGeoblock;
    @InjectView(R.id.toolbar_title)TextView toolbarTitle;

    @Override
    public void closeActivity() {
        closeFragment();
    }

    public void closeFragment() {
        toolbarTitle.setText(R.string.help);
        // The title is reset first. From a topic list the activity finishes; from any other
        // fragment, such as HelpContentFragment, a new list is pushed instead of popping the back
        // stack.
        Fragment currentFragment  = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (currentFragment instanceof HelpPageRideEndedFragment || currentFragment instanceof HelpPageInRideFragment) {
            finish();
        } else {
            displayFragment();
        }
    }

    /**
     * isInRide selects the in-ride list, which receives the geoblock flag in its arguments.
     * Otherwise the ride-ended list is shown.
     */
    public void displayFragment() {
        Fragment fragment;
        if (isInRide) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isInGeoblock", isInGeoblock);
            fragment = HelpPageInRideFragment.newInstance();
            fragment.setArguments(bundle);
        } else {
            fragment = new HelpPageRideEndedFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        closeFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page);
        addToolbarView();
        ButterKnife.inject(this);
        MerchantTheme.applySecondaryTextColor((TextView)findViewById(R.id.toolbar_title));
        // Both flags default to false when missing from the extras.
        isInRide = getIntent().getExtras().getBoolean("isInRide", false);
        isInGeoblock = getIntent().getExtras().getBoolean("isInGeoblock", false);
        displayFragment();
    }

    /**
     * Called by either list fragment with the title of the topic it is opening.
     */
    @Override
    public void onHelpPageUpdated(String title) {
        toolbarTitle.setText(title);
    }
}
