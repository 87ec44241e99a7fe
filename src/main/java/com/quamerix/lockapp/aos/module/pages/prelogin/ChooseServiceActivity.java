/*
 * Lets the user pick a bikeshare service near their location or near a searched place, then shows
 * its terms and stores the choice. onResume opens the permission screen or the first-run
 * slideshow, or starts location tracking. While awaitingLocation is set, the first fix calls
 * fetchBikeshares, which fills the shared bikeshares list and the list view. Tapping a row saves
 * its token, records selectedIndex and calls doGetMerchantInfo, which caches merchantDetails and
 * the terms; doGetImageBitmaps then loads the icon and logo in parallel, and showEULA runs once
 * both exist. Accepting the terms saves the merchant, images and payment info and opens the home
 * or welcome screen.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.adapters.BikeshareAdapter;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.Bikeshares;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.ImageLoadTask;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.ProfileImageStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ChooseServiceActivity extends CoreActivity {

    /**
     * True from onResume until onPause. showEULA returns early while it is false, so a merchant
     * response that arrives while the screen is hidden shows no dialog.
     */
    boolean activityVisible = false;

    @InjectView(R.id.bikeshare_list)
    ListView bikeshareList;

    @InjectView(R.id.no_bikeshares)
    TextView noBikeshares;

    @InjectView(R.id.loading_service_text)
    RelativeLayout loadingServiceText;

    @InjectView(R.id.loading_bikeshare_status)
    TextView loadingBikeshareStatus;

    @InjectView(R.id.select_location)
    RelativeLayout selectLocation;

    BikeshareAdapter bikeshareAdapter;

    /**
     * Latest fix from the location callback. While it is null, openPlacePicker and a place result
     * do nothing. fetchBikeshares(false, ...) reads it, so it must be set by then.
     */
    Location userLocation = null;

    /**
     * Filled by fetchBikeshares and read by the adapter, the row click (token by position) and the
     * image methods (via selectedIndex). Results are appended, so callers clear it before each
     * fetch to avoid duplicating the old rows.
     */
    List<Bikeshares> bikeshares = new ArrayList<>();

    boolean reloadPending = false;

    // Awaiting user location
    boolean awaitingLocation = false;

    // Image loading
    Bitmap logoBitmap;
    /**
     * Set by two independent load tasks. Whichever callback finds both bitmaps non-null calls
     * showEULA, so the dialog opens after the slower load.
     */
    Bitmap iconBitmap;

    // Selected index in bikeshare list
    int selectedIndex;

    // Cached merchant info response
    MerchantDetails merchantDetails;

    // Dialogs
    String eulaText;
    /**
     * Cached from merchant_info. showEULA shows it after the EULA only on API 24 and above.
     */
    String serviceAgreement;
    Dialog eulaDialog;

    // Selection dialogs
    ProgressDialog progressDialog;

    /**
     * Dims the row to 0.8 alpha on press and restores full alpha on release. It returns false so
     * the touch is not consumed and the click still reaches openPlacePicker.
     */
    @OnTouch(R.id.select_location)
    public boolean selectLocation(RelativeLayout view, MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.8f);
                break;
            case MotionEvent.ACTION_UP:
                view.setAlpha(1f);
                break;
        }
        return false;
    }

    @OnClick(R.id.select_location)
    void openPlacePicker() {
        try {
            // Without a location fix the full-screen place search is not opened.
            if (userLocation == null) return;

            PlaceAutocomplete.IntentBuilder pick_builder = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN);

            Intent intent = pick_builder.build(HomeScreenActivity.instance);
            // Play services errors are caught and ignored, so the tap then does nothing.
            startActivityForResult(intent, placePickerRequestCode);
        } catch (GooglePlayServicesNotAvailableException e) {
        } catch (GooglePlayServicesRepairableException e) { }
    }

    /**
     * Request code shared by startActivityForResult and the check in onActivityResult.
     */
    int placePickerRequestCode = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == placePickerRequestCode)
        {
            Place place = PlaceAutocomplete.getPlace(this, intent);
            // When no place comes back, the current list stays as it is.
            if (place != null)
            {
                if (userLocation == null) return;

                LatLng destination = place.getLatLng();

                // Hides the list and the empty message and shows the loader, then clears old rows
                // and fetches around the chosen place. awaitingLocation is cleared so that a later
                // location fix does not replace these results.
                noBikeshares.setVisibility(View.GONE);
                bikeshareList.setVisibility(View.GONE);
                loadingServiceText.setVisibility(View.VISIBLE);

                awaitingLocation = false;
                bikeshares.clear();
                // Longitude comes before latitude, matching fetchBikeshares(placePicked, long_,
                // lat).
                fetchBikeshares(true, destination.longitude, destination.latitude);
            }
        }
    }


    void refreshRentals() {
        // Starts a rental state refresh; the callback ignores the outcome.
        RentalService.refreshRentalState(new RentalService.RentalCallback() {
            @Override
            public void callback(boolean successfully, String error, Rental rental) {}
        });
    }

    /**
     * Starts one ImageLoadTask for the selected row's icon and one for its logo; each callback
     * stores its bitmap. Clearing both bitmaps first keeps a previous selection's images from
     * triggering showEULA early. If either load delivers null, showEULA is not reached from here.
     * It needs progressDialog to be non-null, since it updates that dialog's message.
     */
    public void doGetImageBitmaps() {

        logoBitmap = null;
        iconBitmap = null;

        progressDialog.setMessage(__.i(R.string.loading_image));
        ImageLoadTask iconImageLoadTask = new ImageLoadTask();
        iconImageLoadTask.setIconListener(new ImageLoadTask.IconCallback() {
            @Override
            public void iconCallback(Bitmap bitmap) {
                iconBitmap = bitmap;
                if (iconBitmap != null && logoBitmap != null) {
                    showEULA();
                }
            }
        });
        // selectedIndex must already point into bikeshares; the row click sets it before
        // doGetMerchantInfo.
        iconImageLoadTask.execute(new Object[]{null, bikeshares.get(selectedIndex).iconUrl, "icon", null});

        ImageLoadTask logoImageLoadTask = new ImageLoadTask();
        logoImageLoadTask.setLogoListener(new ImageLoadTask.LogoCallback() {
            @Override
            public void logoCallback(Bitmap bitmap) {
                logoBitmap = bitmap;
                if (iconBitmap != null && logoBitmap != null) {
                    showEULA();
                }
            }
        });
        logoImageLoadTask.execute(new Object[]{null, bikeshares.get(selectedIndex).logoUrl, "logo", null});
    }


    /**
     * On a passing response, caches the EULA and agreement, builds MerchantDetails, then loads
     * images. A failure or error closes the progress dialog and shows a toast.
     */
    public void doGetMerchantInfo(String user_access_token) {
        LinkaMerchantAPIServiceImpl.merchant_info(user_access_token, new ResponseCallback<LinkaAPIServiceResponse.MerchantInfoResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.MerchantInfoResponse> response) {

                // check with false and a null context, so nothing is shown by check itself on
                // failure.
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {

                    eulaText = response.body().data.eula;
                    serviceAgreement = response.body().data.service_agreement;

                    // Only the exact value "imperial" makes isMetric false. For example, null,
                    // "metric" or "Imperial" all give true.
                    boolean isMetric = response.body().data.measurements == null || !response.body().data.measurements.equals("imperial");

                    MerchantDetails merchantDetails = new MerchantDetails();
                    merchantDetails.domain_name_restriction = response.body().data.domain_name_restriction;
                    merchantDetails.friendly_name = response.body().data.friendly_name;
                    merchantDetails.name = response.body().data.name;
                    merchantDetails.domain_name = response.body().data.domain_name;
                    merchantDetails.from_email = response.body().data.from_email;
                    merchantDetails.support_email = response.body().data.support_email;
                    merchantDetails.currency = response.body().data.currency;
                    merchantDetails.hold_amount = response.body().data.hold_amount;
                    merchantDetails.ride_cap = response.body().data.ride_cap;
                    merchantDetails.eula= response.body().data.eula;
                    // coordinates is read as [longitude, latitude], so index 1 becomes latitude
                    // and index 0 becomes longitude.
                    merchantDetails.latitude = response.body().data.location.coordinates[1];
                    merchantDetails.longitude = response.body().data.location.coordinates[0];
                    merchantDetails.color1= response.body().data.hex_code_1;
                    merchantDetails.color2= response.body().data.hex_code_2;
                    merchantDetails.multiple_bikes = response.body().data.multiple_bikes;
                    merchantDetails.service_agreement = response.body().data.service_agreement;
                    merchantDetails.isMetric = isMetric;
                    merchantDetails.payments = response.body().data.payments;
                    // giropay is copied only when payments_configuration is present; otherwise it
                    // keeps MerchantDetails' default.
                    if (response.body().data.payments_configuration != null) {
                        merchantDetails.giropay = response.body().data.payments_configuration.giropay;
                    }
                    // The local variable shadows the field, so the field is assigned explicitly.
                    // The accept handler in showEULA saves this cached copy.
                    ChooseServiceActivity.this.merchantDetails = merchantDetails;

                    // Continues the chain: image loading ends in showEULA.
                    doGetImageBitmaps();
                } else {
                    // On a rejected response, the progress dialog opened by the row click is
                    // closed here.
                    progressDialog.dismiss();
                    Toast.makeText(ChooseServiceActivity.this, R.string.failed_getting_bikeshares, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }


    /**
     * Saves both bitmaps through ProfileImageStore, stores the returned paths on the selected
     * Bikeshares entry and saves that entry to preferences. It depends on selectedIndex and on
     * both bitmaps from doGetImageBitmaps, and runs only from the accept button.
     */
    public void doSaveImageFiles() {
        String iconLocalFileName  = ProfileImageStore.saveProfileImage(iconBitmap, this);
        String logoLocalFileName  = ProfileImageStore.saveProfileImage(logoBitmap, this);

        // The local variable shadows the list field; this.bikeshares is the list.
        Bikeshares bikeshares = this.bikeshares.get(selectedIndex);
        bikeshares.logoStoragePath = logoLocalFileName;
        bikeshares.iconStoragePath = iconLocalFileName;

        PreferenceStore.saveBikeshare(bikeshares);
    }


    /**
     * Requests merchants near a point and fills the list. When placePicked is false, the arguments
     * are ignored and userLocation is used instead; for example, the location callback passes
     * fetchBikeshares(false, 0, 0). Rows are appended to bikeshares, so callers clear it first.
     */
    public void fetchBikeshares(boolean placePicked, double long_, double lat) {

        if (!placePicked) {
            lat = userLocation.getLatitude();
            long_ = userLocation.getLongitude();
        }

        LinkaMerchantAPIServiceImpl.geo_merchant_list(lat, long_,
                new ResponseCallback<LinkaAPIServiceResponse.bikeshareListResponse>() {
                    @Override
                    public void onResponse(Response<LinkaAPIServiceResponse.bikeshareListResponse> response) {

                        if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {

                            // An empty result shows the no-bikeshares message and keeps the list
                            // hidden.
                            if (response.body().data.size() == 0) {
                                noBikeshares.setVisibility(View.VISIBLE);
                                loadingServiceText.setVisibility(View.GONE);
                                return;
                            }

                            bikeshareList.setVisibility(View.VISIBLE);
                            loadingServiceText.setVisibility(View.GONE);
                            // Each server item becomes one Bikeshares holding its name, token, and
                            // logo and icon URLs.
                            for (int i=0; i<response.body().data.size(); i++) {
                                Bikeshares bikeshares = new Bikeshares();
                                bikeshares.friendlyName = response.body().data.get(i).friendly_name;
                                bikeshares.user_access_token = response.body().data.get(i).user_access_token;
                                bikeshares.logoUrl = response.body().data.get(i).logo;
                                bikeshares.iconUrl = response.body().data.get(i).icon;
                                ChooseServiceActivity.this.bikeshares.add(bikeshares);
                            }

                            // Here bikeshares is the field again, since the loop variable is out
                            // of scope. The adapter therefore shares the list that the row click
                            // indexes by position.
                            bikeshareAdapter = new BikeshareAdapter(getApplicationContext(), R.layout.activity_bikeshare_item, bikeshares);
                            bikeshareList.setAdapter(bikeshareAdapter);
                            bikeshareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // This dialog is closed by doGetMerchantInfo on failure or by
                                    // showEULA, and doGetImageBitmaps changes its message.
                                    progressDialog = ProgressDialog.show(ChooseServiceActivity.this, "",
                                            __.i(R.string.fetch_bikeshare_info), true);

                                    String user_access_token = bikeshares.get(position).user_access_token;

                                    // The token is saved and selectedIndex is set before
                                    // merchant_info is called, because the later steps read both.
                                    LinkaMerchantAPIServiceImpl.saveAccessToken(user_access_token);

                                    selectedIndex = position;
                                    doGetMerchantInfo(user_access_token);
                                }
                            });
                            return;
                        }

                        // A response that fails check ends with the same toast as a transport
                        // error.
                        Toast.makeText(ChooseServiceActivity.this, R.string.failed_getting_bikeshares, Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Toast.makeText(ChooseServiceActivity.this, R.string.failed_getting_bikeshares, Toast.LENGTH_LONG).show();
                    }
                });
    }


    public void getMerchantPaymentInfo() {
        RentalService.loadPaymentInfo();
    }


    /****************************** Core Functions ******************************/

    @Override
    public void onBackPressed() {
        closeActivity();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_service);

        // Shows the version warning below Lollipop, except on release 4.4.4, which is let through.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && !android.os.Build.VERSION.RELEASE.equals("4.4.4")) {
            androidVersionDialog();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setFontType(R.id.toolbar_title);

        // Injection must follow setContentView, since it looks up views in the inflated layout;
        // the view fields are null until then.
        ButterKnife.inject(this);

        // Arms the first-fix fetch in the location callback set by onResume.
        awaitingLocation = true;
        loadingBikeshareStatus.setText(R.string.fetching_location);

        PreferenceStore.init(getApplicationContext());

        // When offline, the flag is cleared so that no fix starts a fetch. When the network
        // returns, the listener calls onResume and then re-arms awaitingLocation, so the next fix
        // loads bikeshares.
        if (!HttpUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.check_internet, Toast.LENGTH_SHORT).show();

            loadingBikeshareStatus.setText(R.string.check_internet);
            awaitingLocation = false;

            HttpUtils utils = HttpUtils.registerReceiver(this);
            utils.setListener(new HttpUtils.ConnectivityListener() {
                @Override
                public void networkAvailable() {
                    onResume();
                    awaitingLocation = true;
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so that none outlives the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (eulaDialog != null) {
            eulaDialog.dismiss();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;
        // The tracker outlives this screen; onResume sets the callback again.
        if (AppLocationService.getInstance() != null) {
            AppLocationService.getInstance().setLocationCallback(null);
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        activityVisible = true;

        // The "Start" flag marks the first run. It defaults to true and is set to false once the
        // slideshow has been launched.
        final SharedPreferences firstRun = getSharedPreferences("Start", Context.MODE_PRIVATE);

        // Ensure location permission is granted
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission, the permission screen opens and nothing is fetched
            // until a later onResume finds the permission granted.
            Intent intent = new Intent(getApplicationContext(), LocationServicesActivity.class);
            startActivity(intent);
        } else {
            // On first run, tracking starts and the slideshow opens. No location callback is set
            // here, so bikeshares load on a later onResume.
            if (firstRun.getBoolean("Start", true)) {
                if (AppLocationService.getInstance() == null) {
                    AppLocationService.initInstance(this);
                }
                AppLocationService.getInstance().startTracking();
                Intent intent = new Intent(getApplicationContext(), SlideshowActivity.class);
                startActivity(intent);
                SharedPreferences.Editor editor = firstRun.edit();
                editor.putBoolean("Start", false);
                editor.apply();
            } else {

                requestEnableLocation();

                if (AppLocationService.getInstance() == null) {
                    AppLocationService.initInstance(this);
                }
                AppLocationService.getInstance().startTracking();

                // Every fix updates userLocation for the place picker. Only the first fix while
                // awaitingLocation is set loads bikeshares, and it clears the flag.
                AppLocationService.getInstance().setLocationCallback(new AppLocationService.LocationCallback() {
                        @Override
                        public void OnLocationChangedCallback(Location location, double heading, double accuracy, double headingAccuracy) {

                        userLocation = location;
                        if (awaitingLocation) {
                            loadingBikeshareStatus.setText(R.string.loading_bikeshares);

                            awaitingLocation = false;

                            bikeshares.clear();
                            fetchBikeshares(false, 0, 0);
                        }
                    }
                });
            }
        }
    }


    /**
     * Closes the progress dialog, then shows the terms dialog if the screen is visible; touching
     * outside the dialog does not close it. Accept saves the merchant details, loads theme
     * colours, saves the images, loads payment info, opens the next screen and finishes this one.
     * Reject only closes the dialog, so the user can pick a service again.
     */
    public void showEULA() {

        // Dismiss progress dialog
        try {
            // Dismiss errors are ignored. The field is cleared in finally, so a later call skips
            // the dismiss.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            progressDialog = null;
        }

        // Skip EULA if activity is not visible
        if (!activityVisible) return;

        // EULA Text
        eulaDialog = new Dialog(this);
        eulaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eulaDialog.setContentView(R.layout.terms_conditions_dialog);

        Button acceptButton = (Button) eulaDialog.findViewById(R.id.accept);
        Button cancelButton = (Button) eulaDialog.findViewById(R.id.Reject);

        TextView eulaTextView = (TextView) eulaDialog.findViewById(R.id.terms_conditions);

        // On API 24 and above, the EULA is followed by a Service Agreement heading and the
        // agreement text; older versions show only eulaText.
        if (Build.VERSION.SDK_INT >= 24) {
            eulaTextView.setText(Html.fromHtml(eulaText  + "<br><br><h1>Service Agreement </h1><br><br>"+ serviceAgreement, Html.FROM_HTML_MODE_COMPACT)); // for 24 api and more
        } else {
            eulaTextView.setText(Html.fromHtml(eulaText));// or for older api
        }

        eulaTextView.setMovementMethod(new ScrollingMovementMethod());
        eulaDialog.show();
        eulaDialog.setCanceledOnTouchOutside(false);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    eulaDialog.dismiss();

                // Save merchant details
                PreferenceStore.saveMerchantDetails(merchantDetails);
                MerchantTheme.loadColors();

                doSaveImageFiles();
                getMerchantPaymentInfo();

                Intent intent;
                // Logged-in users refresh rental state, clear the selected card and return to
                // HomeScreenActivity with extra fragment set to 1, clearing the activities above
                // it. Other users go to the welcome page.
                if (LinkaMerchantAPIServiceImpl.isLoggedIn()) {
                    refreshRentals();
                    DataObjectsController.getInstance().setSelectedCardNoCallback(null);
                    intent = new Intent(ChooseServiceActivity.this, HomeScreenActivity.class);
                    intent.putExtra("fragment", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(ChooseServiceActivity.this, WelcomePageActivity.class);
                }

                startActivity(intent);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                eulaDialog.dismiss();
            }
        });
    }
}
