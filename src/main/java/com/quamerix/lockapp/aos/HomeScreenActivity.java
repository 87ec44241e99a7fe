/*
 * Hosts the main screen: a navigation drawer and one content frame whose fragment is chosen by an
 * integer code. onCreate reads that code from the launching intent, and a rental that still needs
 * post-payment replaces it with 6. showFragment then swaps the fragment and shows or hides the
 * toolbar and drawer. The same fragmentType field drives onBackPressed, which maps the current
 * code to the next screen, so any caller that changes screens must keep the field in step. Drawer
 * items open other activities, and the drawer header shows the stored user profile and bikeshare
 * logo.
 */
package com.quamerix.lockapp.aos;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.Bikeshares;
import com.quamerix.lockapp.aos.module.dataobjects.UserProfile;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.ProfileImageStore;
import com.quamerix.lockapp.aos.module.helpers.StyledTypefaceSpan;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.pages.payment.GiropayConfirmation;
import com.quamerix.lockapp.aos.module.pages.payment.PaymentActivity;
import com.quamerix.lockapp.aos.module.pages.rental.EnterBikeIdActivity;
import com.quamerix.lockapp.aos.module.pages.rental.PickYourRideFragment;
import com.quamerix.lockapp.aos.module.pages.rental.PreviousTripsActivity;
import com.quamerix.lockapp.aos.module.pages.rental.QrCodeScannerActivity;
import com.quamerix.lockapp.aos.module.pages.rental.RentalInProgressFragment;
import com.quamerix.lockapp.aos.module.pages.rental.TransitionFragment;
import com.quamerix.lockapp.aos.module.pages.rental.TripsDetailsActivity;
import com.quamerix.lockapp.aos.module.pages.setup.SettingsActivity;

public class HomeScreenActivity extends CoreActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    TextView userNameView;
    TextView userEmailView;
    ImageView logoImage;
    Toolbar toolbar;
    TextView toolbarTitle;
    /**
     * Sent to PickYourRideFragment as "hasUserStateReturned"; taken from the intent, where it
     * defaults to true when absent.
     */
    boolean hasUserState;
    /**
     * Screen code shared by showFragment and onBackPressed. 1 is the ride picker, 2 a rental in
     * progress, 3 a paused rental, 4 and 5 the ride picker with another activity started on top, 6
     * Giropay confirmation and 7 the transition screen.
     */
    int fragmentType;
    /**
     * Codes 6 and unknown codes leave this unchanged, so those screens keep whatever toolbar state
     * the previous screen set.
     */
    boolean showToolbar = true;
    /**
     * Picks, for codes 5 and 7, between the QR scanner path and the manual bike-id path; it keeps
     * false unless the intent supplies it.
     */
    boolean rentedViaQrCode = false;

    /**
     * Loads the font asset on each call and spans the whole title, so the item keeps its text but
     * draws in the light face.
     */
    private void applyMenuFont(MenuItem item) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
        SpannableString mNewTitle = new SpannableString(item.getTitle());
        mNewTitle.setSpan(new StyledTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    private void setupDrawer() {
        addToolbarView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open or
        // closed.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);

        logoImage = (ImageView) headerView.findViewById(R.id.bikeshare_logo);
        userNameView = (TextView) headerView.findViewById(R.id.nav_user_name);
        userEmailView = (TextView) headerView.findViewById(R.id.nav_user_email);

        // toolbarTitle must already be looked up before this runs; onCreate does that before
        // calling setupDrawer.
        TypefaceHelper.setLightFontOnSharedViews(getApplicationContext(), userNameView, userEmailView, toolbarTitle);

        Menu menu = navigationView.getMenu();
        MenuItem menuItem = null;
        for (int i = 0; i < menu.size(); i++) {
            menuItem = menu.getItem(i);
            applyMenuFont(menuItem);
            if (menuItem.getItemId() == R.id.nav_payment) {
                // The payment entry stays visible only when the merchant has payments on and
                // Giropay off; for example payments=true with giropay=true hides it.
                if (!PreferenceStore.loadMerchantDetails().payments || PreferenceStore.loadMerchantDetails().giropay) {
                    menuItem.setVisible(false);
                }
            }
        }

        navigationView.setNavigationItemSelectedListener(this);
    }

    public void refreshUserInfo() {
        UserProfile profile = PreferenceStore.loadUserProfile();
        // Name and email are shown only when the profile and all three fields exist; otherwise
        // both are blanked instead of showing partial text.
        if (profile == null
                || profile.last_name == null
                || profile.first_name == null
                || profile.email == null) {

            userNameView.setText("");
            userEmailView.setText("");
        } else {
            userNameView.setText(profile.first_name + " " + profile.last_name);
            userEmailView.setText(profile.email);
        }
        Bikeshares bikeshare = PreferenceStore.loadBikeshare();
        // The logo is reloaded from the stored bikeshare on every refresh, whether or not the
        // profile was usable.
        ProfileImageStore.loadProfileImage(bikeshare.logoStoragePath, logoImage);
    }

    /**
     * Builds the fragment for a code, replaces the content frame, then applies the toolbar and
     * drawer state. It does not set fragmentType except for codes 4 and 5, so callers set the
     * field themselves.
     */
    public void showFragment(int fragmentId) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);
        Bundle b;
        switch (fragmentId) {
            case 1:
                fragment = new PickYourRideFragment();
                b = new Bundle();
                b.putBoolean("hasUserStateReturned", hasUserState);
                fragment.setArguments(b);
                title = __.i(R.string.pick_your_ride);
                showToolbar = true;
                break;
            case 2:
                fragment = new RentalInProgressFragment();
                b = new Bundle();
                b.putBoolean("isPaused", false);
                fragment.setArguments(b);
                showToolbar = false;
                break;
            case 3:
                fragment = new RentalInProgressFragment();
                b = new Bundle();
                b.putBoolean("isPaused", true);
                fragment.setArguments(b);
                showToolbar = false;
                break;
            case 4:
                fragment = new PickYourRideFragment();
                title = __.i(R.string.pick_your_ride);
                showToolbar = true;
                // Code 4 puts the ride picker underneath and opens the trip details as a summary
                // on top. It resets fragmentType to 1, so back from here behaves as on the ride
                // picker.
                Intent i = new Intent(this, TripsDetailsActivity.class);
                i.putExtra("isTripSummary", true);
                startActivity(i);
                fragmentType = 1;
                break;
            case 5:
                fragment = new PickYourRideFragment();
                title = __.i(R.string.pick_your_ride);
                showToolbar = true;
                if (rentedViaQrCode) {
                    i = new Intent(this, QrCodeScannerActivity.class);
                    startActivity(i);
                    fragmentType = 1;
                } else {
                    // The non-QR path hands the stored bike pin to the bike-id entry screen as the
                    // "bikePin" extra.
                    String s = PreferenceStore.loadBikePin();
                    i = new Intent(this, EnterBikeIdActivity.class);
                    i.putExtra("bikePin", s);
                    startActivity(i);
                    fragmentType = 1;
                }
                break;
            case 6:
                // showToolbar is not touched here, so the Giropay screen inherits the previous
                // toolbar visibility.
                fragment = new GiropayConfirmation();
                break;
            case 7:
                fragment = new TransitionFragment();
                b = new Bundle();
                b.putBoolean("rentedViaQrCode", rentedViaQrCode);
                fragment.setArguments(b);
                showToolbar = false;
        }

        // An unknown code, such as the intent default 0, adds no fragment; the toolbar is still
        // applied, with the app name as its title.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

        // A visible toolbar goes with an unlocked drawer. When the toolbar is hidden, the drawer
        // is locked closed so it cannot be swiped open over rental screens.
        if (showToolbar) {
            toolbarTitle.setText(title);
            toolbar.setVisibility(View.VISIBLE);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            toolbar.setVisibility(View.GONE);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        LinearLayout layout1 = (LinearLayout) findViewById(R.id.child_layout1);
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.child_layout2);
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.child_layout3);
        ImageView imageView = (ImageView) findViewById(R.id.transparent);

        // An open drawer takes the back press first, and nothing else happens in that case.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            switch (fragmentType) {
                case 1:
                    // On the ride picker, back first slides the bottom panel out. When the other
                    // panel is visible, back is swallowed; otherwise the default back runs. The
                    // overlay image is hidden in all three cases.
                    if (layout2.getVisibility() == View.VISIBLE) {
                        layout2.setVisibility(View.GONE);
                        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_bottom_out);
                        layout2.startAnimation(fadeOut);

                    } else if (layout3.getVisibility() == View.VISIBLE) {
                        // do nothing

                    } else {
                        super.onBackPressed();
                    }
                    imageView.setVisibility(View.GONE);
                    return;
                case 4:
                // Codes 4 and 5 fall through to showFragment(1), returning to the plain ride
                // picker.
                case 5:
                    fragmentType = 1;
                    break;
                case 6:
                    return;
                case 7:
                    // Back is ignored while the lock is in the middle of unlocking or locking.
                    if (LockConnectionService.getInstance().unlocking)
                        return;
                    if (LockConnectionService.getInstance().locking)
                        return;
                    String currentState = PreferenceStore.loadCurrentState();
                    // Only in the "In Rental" state does back stop the lock connection and return
                    // to the rental-in-progress screen, code 2; any other state ignores it.
                    if (currentState.equals("In Rental")) {
                        LockConnectionService.getInstance().stop();
                        fragmentType = 2;
                        break;
                    }
                    return;
                default:
                    // Codes 2, 3 and unknown codes use the default back behaviour.
                    super.onBackPressed();
                    return;
            }

            // Reached only from cases 4, 5 and 7, each of which has already updated fragmentType.
            showFragment(fragmentType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.e("Home Screen Activity ", "On Create");

        super.onCreate(savedInstanceState);

        DataObjectsController dataObjectsController = DataObjectsController.getInstance();
        if (dataObjectsController == null) {
            // App state was lost; start over from the splash screen
            DataObjectsController.init(this);
            startActivity(new Intent(this, AppSplashActivity.class));
            finish();
            // Returning here skips all view setup, because the activity is finishing.
            return;
        }

        setContentView(R.layout.activity_navigation_drawer);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // PreferenceStore is initialised before setupDrawer and refreshUserInfo, since both read
        // merchant, profile and bikeshare data from it.
        PreferenceStore.init(getApplicationContext());
        MerchantTheme.applySecondaryTextColor(toolbarTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ButterKnife.inject(this);
        setupDrawer();
        refreshUserInfo();

        Bundle b = getIntent().getExtras();
        // The requested screen defaults to 0 when the extra is absent, which shows no fragment.
        fragmentType = b.getInt("fragment", 0);
        hasUserState = b.getBoolean("hasUserStateReturned", true);
        rentedViaQrCode = getIntent().getExtras().getBoolean("rentedViaQrCode", rentedViaQrCode);

        // A rental flagged need_to_post_pay overrides whatever screen the intent asked for with
        // the Giropay confirmation.
        if (DataObjectsController.getInstance().getRentalData() != null)
            if (DataObjectsController.getInstance().getRentalData().need_to_post_pay) {
                fragmentType = 6;
            }

        showFragment(fragmentType);
        checkUserPermissions();
        // Location tracking is started only when no service instance exists yet, so later
        // creations of this activity reuse the running one.
        if (AppLocationService.getInstance() == null) {
            AppLocationService.initInstance(this);
            AppLocationService.getInstance().startTracking();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Unknown item ids open nothing but still close the drawer. Returning true marks the
        // selection as handled.
        if (id == R.id.nav_my_rides) {
            Intent intent = new Intent(getApplicationContext(), PreviousTripsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_payment) {
            Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.e("Home Screen Activity ", "On Resume");
    }

}
