/*
 * Shows the map screen where a rider finds, reserves or starts renting a bike. onCreateView binds
 * the views, starts a 60 second refresh and asks for the map. onMapReady and the first location
 * update center the camera and fetch nearby locks; their reply fills the shared lock list and
 * draws the markers, the closest bike and any reserved lock. A marker tap opens a bottom sheet and
 * stores the lock's MAC, which the reserve button sends. Card, rental-state, battery and location
 * callbacks set shared fields that the rent and reserve handlers check before going on.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceManager;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.dataobjects.UserSubscription;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.RouteLoadTask;
import com.quamerix.lockapp.aos.module.i18n.Translator;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.pages.payment.PaymentActivity;
import com.quamerix.lockapp.aos.module.utils.HttpUtils;

import java.util.Calendar;
import java.util.Currency;
import java.util.List;

import retrofit2.Response;

public class PickYourRideFragment extends CoreFragment implements OnMapReadyCallback {

    /**
     * The child map fragment from the layout. onMapReady uses its view to move the location
     * button.
     */
    SupportMapFragment mapFragment;
    /**
     * Null until onMapReady assigns it. The lock reply and the location callback return early or
     * skip their map steps while it is still null.
     */
    private GoogleMap googleMap;
    @InjectView(R.id.weather_celsius)
    TextView weatherCelsius;
    @InjectView(R.id.weather_info)
    TextView weatherInfo;
    @InjectView(R.id.weather_icon)
    ImageView weatherIcon;
    @InjectView(R.id.transparent)
    ImageView transparent;
    @InjectView(R.id.card_layout)
    CardView cardLayout;
    @InjectView(R.id.child_layout2)
    LinearLayout childLayout2;
    @InjectView(R.id.child_layout3)
    LinearLayout childLayout3;
    @InjectView(R.id.rent_bike)
    LinearLayout btnRentBike;
    @InjectView(R.id.advance_reservation_active)
    LinearLayout advanceReservationActive;
    @InjectView(R.id.rent_a_bike_text)
    TextView rentBikeText;
    @InjectView(R.id.card_block)
    LinearLayout cardBlock;
    @InjectView(R.id.low_battery_alert)
    LinearLayout lowBatteryAlert;
    @InjectView(R.id.battery_getting_low_alert)
    LinearLayout gettingLowBatteryAlert;
    @InjectView(R.id.selected_bike_fare)
    CardView selectedBikeFare;
    @InjectView(R.id.child_layout1)
    LinearLayout childLayout1;
    @InjectView(R.id.bike_fare)
    TextView bikeFare;
    @InjectView(R.id.bike_no)
    TextView bikeNo;
    @InjectView(R.id.reserve)
    Button reserve;
    @InjectView(R.id.estimated_time)
    TextView estimatedTime;
    @InjectView(R.id.take_to_closest_bike)
    LinearLayout takeToClosestBike;
    @InjectView(R.id.plan_name)
    TextView planName;
    @InjectView(R.id.plan_image)
    ImageView planImage;

    /**
     * Last known location. onCreateView and onMapReady take it from AppLocationService, and each
     * location callback updates it. getAvailableLocks and findClosestBike return early while it is
     * null.
     */
    private Location userLocation;
    LatLng centerLatLng;
    /**
     * True once the camera is on the user. onMapReady sets it when a location is already known;
     * otherwise the first update in the location callback sets it.
     */
    boolean hasCentered;
    ShowcaseView showcaseView;
    Handler handler = new Handler();
    /**
     * Set once the card lookup or the plan display has finished. Until then the rent and reserve
     * buttons answer with a please-wait toast instead of asking for a card.
     */
    boolean paymentReady = false;
    boolean hasWeather = false;
    /**
     * Defaults to true. When the arguments set it to false, setUp and each refresh tick ask for
     * the rental state until a successful reply sets it back.
     */
    boolean hasUserStateReturned = true;
    /**
     * Marks a rent tap that came before the rental state or battery level was known. An Ended
     * rental reply clears it and runs the rent handler again.
     */
    boolean rentPending = false;
    /**
     * Minus one until the first battery broadcast arrives. The rent handler treats minus one as
     * still loading.
     */
    int batteryLevel = -1;
    /**
     * Set after a successful reservation so that the next showReservedLock draws a walking route
     * to the reserved lock; showReservedLock clears it again.
     */
    boolean justReserved = false;
    /**
     * True while the lock list holds an advance reservation. It sends the rent button to the
     * reservation details screen and lifts the low-battery block.
     */
    boolean advanceReservation = false;
    String selectedLockNumber = "";
    /**
     * Set by the last marker tap. It is reset to an empty string when the tapped number is not in
     * the available list, and onReserveClick sends it as it stands.
     */
    String selectedLockMac = "";
    /**
     * Created only when setUp finds no network. onDestroyView unregisters it when it is set.
     */
    HttpUtils connectivityReceiver;

    public PickYourRideFragment() {}

    /**
     * Passes an empty bundle, so getArguments is not null and onViewCreated reads
     * hasUserStateReturned with its default of true.
     */
    public static PickYourRideFragment newInstance() {
        Bundle args = new Bundle();

        PickYourRideFragment fragment = new PickYourRideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prepares the screen after the view is bound. onViewCreated calls it, and the connectivity
     * listener calls it again once the network returns. Each call registers the battery receiver
     * and sets the card and location listeners anew.
     */
    void setUp() {
        if (!hasUserStateReturned) refreshRentalStatus();

        // With payments off, or with giropay on, the card block and the fare card are hidden and
        // the button reads select bike. getAvailableLocks shows the card block again only under
        // the opposite condition.
        if (!PreferenceStore.loadMerchantDetails().payments || PreferenceStore.loadMerchantDetails().giropay) {
            cardBlock.setVisibility(View.GONE);
            selectedBikeFare.setVisibility(View.GONE);
            rentBikeText.setText(R.string.select_bike);
        }

        //Check internet
        if(HttpUtils.isNetworkAvailable(getContext())) {
            // In both branches the plan line shows a placeholder and the card layout is not
            // clickable. getCards or updatePlanDisplay makes it clickable once payment info
            // arrives.
            planImage.setVisibility(View.INVISIBLE);
            planName.setText(Translator.translate(R.string.loading));
            cardLayout.setClickable(false);
        } else {
            planImage.setVisibility(View.INVISIBLE);
            planName.setText(Translator.translate(R.string.check_internet));
            cardLayout.setClickable(false);
            // While offline, a connectivity receiver is registered. When the network comes back,
            // the listener reruns setUp and fetches the locks; the fetch returns early until a
            // location is known.
            connectivityReceiver = HttpUtils.registerReceiver(HomeScreenActivity.instance);
            connectivityReceiver.setListener(new HttpUtils.ConnectivityListener() {
                @Override
                public void networkAvailable() {
                    setUp();
                    getAvailableLocks();
                }
            });
        }

        // Fetches the weather right away when a location is already known. hasWeather keeps the
        // location callback from fetching it a second time.
        if (AppLocationService.getInstance().getLastLocation() != null) {
            hasWeather = true;
            getWeatherInfo(getContext());
        }

        getCards();

        checkAppVersion();

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and batteryLevel usually leaves minus one right away.
        HomeScreenActivity.instance.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Any plan or card change redraws the plan line, and a card change also fetches the card
        // list again.
        DataObjectsController.getInstance().setSelectedCardListener(new DataObjectsController.PaymentsCallbacks() {
            @Override
            public void planChanged() {
                updatePlanDisplay();
            }

            @Override
            public void selectedCardChanged(CardObject selectedCard) {
                getCards();
                updatePlanDisplay();
            }
        });

        AppLocationService.getInstance().setLocationCallback(new AppLocationService.LocationCallback() {
            @Override
            public void OnLocationChangedCallback(Location location, double currentSpeedKmh, double deltaDistance, double deltaTime) {
                userLocation = location;
                // The location is stored even when the fragment is detached, so a later
                // getAvailableLocks can use it.
                if (getContext() == null) return;

                if (!hasWeather) {
                    hasWeather = true;
                    getWeatherInfo(getContext());
                }

                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                // Only the first fix recenters, at zoom 15. It also fetches the locks, which the
                // map could not ask for without a fix; their reply looks up the closest bike with
                // click false, so no route is drawn and the camera is not animated.
                if (!hasCentered && googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                    hasCentered = true;
                    getAvailableLocks();
                }
            }
        });
    }

    /**
     * EXTRA_LEVEL falls back to 0 when the extra is absent. The level is stored for the rent check
     * and shown through updateBatteryAlert.
     */
    final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryLevel = level;
            updateBatteryAlert(level);
        }
    };

    /**
     * Shows at most one of the two battery warnings. A level of 0 to 9 shows the low alert, 10 to
     * 29 the getting-low alert, and 30 to 100 neither; for example, 25 shows getting-low and hides
     * low. Values outside 0 to 100 leave both warnings as they were.
     */
    void updateBatteryAlert(int batLevel) {
        // The fields are null after reset has run, so the receiver unregisters itself. The try
        // covers the case where it is no longer registered.
        if (lowBatteryAlert == null || gettingLowBatteryAlert == null) {
            try {
                HomeScreenActivity.instance.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                LogHelper.d("Pick Your Ride", "Receiver Not Registered");
            }
            return;
        }

        if (batLevel >= 0 && batLevel < 10) {
            lowBatteryAlert.setVisibility(View.VISIBLE);
            gettingLowBatteryAlert.setVisibility(View.GONE);
        }
        else if (batLevel >= 10 && batLevel < 30) {
            gettingLowBatteryAlert.setVisibility(View.VISIBLE);
            lowBatteryAlert.setVisibility(View.GONE);
        }
        else if (batLevel >= 30 && batLevel <= 100) {
            lowBatteryAlert.setVisibility(View.GONE);
            gettingLowBatteryAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the map tutorial once. getAvailableLocks calls this for every lock in a reply, and
     * apply updates the in-memory preference at once, so later calls in the same loop already read
     * true. Only the first lock of the first reply moves the camera to itself at zoom 15.
     */
    void showBikeTutorial(Lock closestLock) {
        final SharedPreferences preferences = HomeScreenActivity.instance.getSharedPreferences("clicked_on_bike", Activity.MODE_PRIVATE);
        boolean clickedOnBike = preferences.getBoolean("clicked_on_bike", false);
        if (!clickedOnBike) {
            //Go to lock first
            Button emptyButton = new Button(HomeScreenActivity.instance);
            emptyButton.setVisibility(View.GONE);

            LatLng latLng = new LatLng(closestLock.latitude, closestLock.longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

            showcaseView = new ShowcaseView.Builder(getActivity())
                    .setTarget(new ViewTarget(R.id.map, getActivity()))
                    .setContentTitle(Translator.translate(R.string.showcase_popup_title1))
                    .setContentText(Translator.translate(R.string.showcase_popup_desc1))
                    .setStyle(R.style.CustomShowcaseTheme)
                    .replaceEndButton(emptyButton)
                    .build();

            preferences.edit().putBoolean("clicked_on_bike", true).apply();
        }
    }

    /**
     * Picks the plan line from the stored subscription. An active subscription shows the
     * subscription icon and name, a user with no selected plan gets the add-payment prompt, and
     * anyone else sees pay-as-you-go. It returns before marking paymentReady when the views have
     * already been reset.
     */
    void updatePlanDisplay() {
        if (planName == null || planImage == null || cardLayout == null) return;
        paymentReady = true;
        cardLayout.setClickable(true);
        UserSubscription userSub = PreferenceStore.loadUserSubscription();
        MerchantDetails merch = PreferenceStore.loadMerchantDetails();
        if (userSub.subscription_active) {
            planImage.setVisibility(View.VISIBLE);
            planImage.setImageResource(R.drawable.subscription);
            planName.setText(Translator.translate(R.string.current_plan) + ": " + merch.subs_friendly_name);
        } else if (!userSub.hasSelectedPlan) {
            planImage.setVisibility(View.INVISIBLE);
            planName.setText(Translator.translate(R.string.add_payment_to_rent));
        }
        else {
            planImage.setVisibility(View.VISIBLE);
            planImage.setImageResource(R.drawable.pay_as_you_go);
            planName.setText(Translator.translate(R.string.current_plan) + ": " + merch.payg_friendly_name);
        }
    }

    /**
     * Redraws the last route after the lock reply has cleared the map. onMapReady empties
     * lastRouteSteps first, so a new map starts without an old route.
     */
    void drawPendingRoute() {
        if (RouteLoadTask.lastRouteSteps != null) {
            new RouteLoadTask().drawSteps(RouteLoadTask.lastRouteSteps, googleMap, false);
        }
    }

    /**
     * Needs the bound views, so onCreateView calls it right after inject.
     */
    public void customizeColors() {
        MerchantTheme.applySecondaryBackground(btnRentBike);
        MerchantTheme.applyPrimaryBackground(takeToClosestBike);

        MerchantTheme.applySecondaryButtonColor(reserve);

        MerchantTheme.applyPrimaryTextColor(weatherCelsius);
        MerchantTheme.applyPrimaryTextColor(weatherInfo);
        MerchantTheme.applyPrimaryImageTint(weatherIcon);

        MerchantTheme.applySecondaryTextColor(bikeNo);
        MerchantTheme.applySecondaryTextColor(bikeFare);
    }

    /**
     * Each marker title is the bare lock number. The marker click listener relies on this to match
     * its number pattern and to look the lock up.
     */
    void addLockMarkers() {
        for (final Lock lock : DataObjectsController.getInstance().getAvailableLocks()) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(new LatLng(lock.latitude, lock.longitude));
            marker.title(lock.lock_number);
            marker.icon(MerchantTheme.createSecondaryMarker(getActivity()));
            googleMap.addMarker(marker);
        }
    }

    @OnClick(R.id.take_to_closest_bike)
    void onTakeToClosestBikeClick() {
        findClosestBike(true);
    }

    @OnClick(R.id.card_layout)
    void onCardLayoutClick() {
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        startActivity(intent);
    }

    /**
     * Finds the nearest available lock by straight-line distance in metres. With click true, it
     * redraws the map, draws the walking route and animates the camera to frame both the user and
     * the lock. With click false, as from the lock reply, it passes estimatedTime to the route
     * task with a null map. It returns without action when no location is known or the view has
     * been reset.
     */
    public void findClosestBike(boolean click) {
        if (userLocation == null || estimatedTime == null) return;
        Location lockLocation = new Location("");
        List<Lock> availableLocks = DataObjectsController.getInstance().getAvailableLocks();

        // The list is also empty while a lock request is in flight, because getAvailableLocks
        // clears it first; an empty list shows no bikes available.
        if (availableLocks.size() == 0) {
            estimatedTime.setText(R.string.no_bikes_available);
            return;
        }

        if (click) {
            googleMap.clear();
            addLockMarkers();
            showReservedLock();
        }

        Lock closestLock = null;
        // Starts far above any real distance so that the first lock normally replaces it. For
        // locks 40 m and 12 m away, the loop keeps the 12 m one.
        double distance = 99999999;

        //Find the closest lock marker
        for (int i = 0; i < availableLocks.size(); i++) {
            lockLocation.setLatitude(availableLocks.get(i).latitude);
            lockLocation.setLongitude(availableLocks.get(i).longitude);

            if (lockLocation.distanceTo(userLocation) < distance) {
                closestLock = availableLocks.get(i);
                distance =  lockLocation.distanceTo(userLocation);
            }
        }
        // closestLock stays null only if no lock came closer than the start value.
        if (closestLock == null) return;
        // A distance under 15 m counts as nearby and draws no route. For 12 m the text says
        // nearby, and a tap also shows a toast. A distance of exactly 0 falls through to the route
        // branch.
        if (distance > 0 && distance < 15) {
            estimatedTime.setText(getResources().getString(R.string.estimated_distance, Translator.translate(R.string.nearby)));
            if (click) Toast.makeText(getActivity(), Translator.translate(R.string.appear_close_to_bike), Toast.LENGTH_LONG).show();
        } else {
            LatLng myPosition = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            LatLng lockPosition = new LatLng(closestLock.latitude, closestLock.longitude);

            //Only on button click, not from location refresh
            RouteLoadTask task = new RouteLoadTask();
            task.execute(click ? googleMap : null, getWalkingDirectionsUrl(userLocation.getLatitude(), userLocation.getLongitude(), closestLock.latitude, closestLock.longitude), myPosition, lockPosition, estimatedTime);

            if(click) {
                // Uses bounds around both positions with zero padding, animated only for a tap.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(getLatLngBoundsAroundLocations(false, myPosition, lockPosition), 0);
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Asks the server for the rental state. A failed call only shows a toast and leaves
     * hasUserStateReturned unchanged. In Rental restarts HomeScreenActivity on fragment 2 with a
     * cleared task. Ended stays here and replays a pending rent tap. Any other status restarts the
     * activity on fragment 1.
     */
    void refreshRentalStatus() {
        RentalService.refreshRentalState(new RentalService.RentalCallback() {
            @Override
            public void callback(boolean success, String status, Rental rental) {
                if (!success) {
                    if (getContext() != null) Toast.makeText(getContext(), R.string.check_internet, Toast.LENGTH_SHORT).show();
                    return;
                }
                hasUserStateReturned = true;
                int fragment = 1;
                switch (status) {
                    case "In Rental":
                        hasUserStateReturned = true;
                        fragment = 2;
                        break;
                    case "Ended":
                        hasUserStateReturned = true;
                        if (rentPending) {
                            rentPending = false;
                            // The replay runs the full rent checks again. If the battery level is
                            // still minus one, it asks for the state once more and sets
                            // rentPending again.
                            onRentBikeClick();
                        }
                        return;
                }

                // The restart is skipped when the fragment is no longer attached.
                if (isAdded()) {
                    Intent go = new Intent(HomeScreenActivity.instance, HomeScreenActivity.class);
                    go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    go.putExtra("fragment", fragment);
                    startActivity(go);
                }
            }
        });
    }

    /**
     * Empties the shared lock list first, then requests locks in a box 100 degrees of longitude
     * and 50 degrees of latitude on each side of the user. For a user at latitude 49 and longitude
     * -123, the box runs from -223 to -23 in longitude and from -1 to 99 in latitude, passed as
     * is. An error leaves the list empty until the next refresh.
     */
    public void getAvailableLocks() {
        DataObjectsController.getInstance().clearAvailableLocks();
        if (userLocation == null) return;
        LinkaMerchantAPIServiceImpl.available_locks(getContext(), userLocation.getLongitude() - 100, userLocation.getLatitude() - 50, userLocation.getLongitude() + 100, userLocation.getLatitude() + 50, new ResponseCallback<LinkaAPIServiceResponse.available_locksResponse>() {
            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.available_locksResponse> response) {
                // The response is dropped if it failed or came back after the map, the context or
                // the view was gone.
                if (!LinkaMerchantAPIServiceImpl.check(response, false, null)) return;
                if (googleMap == null) return;
                if (getContext() == null || cardBlock == null) return;
                // Clears the old markers and route before the pending route and the new markers
                // are drawn.
                googleMap.clear();
                drawPendingRoute();

                boolean reservationListed = false;
                for (int i = 0; i < response.body().data.size(); i++) {
                    // Entries with lock number 0 are skipped entirely.
                    if (response.body().data.get(i).lock_number != 0) {
                        Lock lock = Lock.makeLock(null, response.body().data.get(i));

                        // Advance-reservation locks are stored with time 0 and are not added to
                        // the available list. A listed reservation sets the reservation UI and
                        // flag wherever it stands; only a list without one resets them.
                        if (lock.advance_reservation) {
                            //Possibly pending reservation advance/active
                            reservationListed = true;
                            advanceReservationActive.setVisibility(View.VISIBLE);
                            cardBlock.setVisibility(View.GONE);
                            takeToClosestBike.setVisibility(View.GONE);
                            advanceReservation = true;
                            rentBikeText.setText(R.string.start_reservation);
                            PreferenceStore.saveLock(lock, 0);
                        } else {
                            DataObjectsController.getInstance().availableLocks.add(lock);
                            if (!reservationListed) {
                                advanceReservation = false;
                                advanceReservationActive.setVisibility(View.GONE);
                                if (PreferenceStore.loadMerchantDetails().payments && !PreferenceStore.loadMerchantDetails().giropay) cardBlock.setVisibility(View.VISIBLE);
                                takeToClosestBike.setVisibility(View.VISIBLE);
                                rentBikeText.setText(R.string.rent_a_bike);
                            }
                        }

                        // Called for reserved and plain locks alike. Only the first call can show
                        // anything; see showBikeTutorial.
                        showBikeTutorial(lock);
                    }
                }

                // Markers come from the list just filled, so advance-reservation entries get no
                // plain marker. showReservedLock then adds the marker for the lock stored as
                // reserved.
                addLockMarkers();
                findClosestBike(false);
                showReservedLock();
            }
        });
    }

    /**
     * Fetches the saved cards and sets the plan line, the card layout's clickable state and
     * paymentReady. It returns at once when payments are off; the rent and reserve handlers look
     * at paymentReady only when payments are on.
     */
    public void getCards() {
        if (!PreferenceStore.loadMerchantDetails().payments) return;
        LinkaMerchantAPIServiceImpl.get_cards(new ResponseCallback<LinkaAPIServiceResponse.GetCardsResponse>() {
            @Override
            public void onError(int errorCode, String message) {
                LogHelper.e("Failed to get cards", "");
            }

            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.GetCardsResponse> response) {
                // The error body is read before the check because, on failure, its message text
                // picks the branch below. Other messages leave the plan line and paymentReady as
                // they were.
                LinkaAPIServiceResponse errorResponse = LinkaAPIServiceManager.extractErrorFromResponse(response);

                if (!LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    if (cardLayout == null || planImage == null) return;
                    if (errorResponse != null) {
                        // No customer record means no card yet. The card layout stays tappable to
                        // open the payment screen, and the selected card is cleared.
                        if (errorResponse.message.contains("No stripe customer")) {
                            planImage.setVisibility(View.INVISIBLE);
                            cardLayout.setClickable(true);
                            planName.setText(Translator.translate(R.string.add_payment_to_rent));
                            DataObjectsController.getInstance().setSelectedCardNoCallback(null);
                            paymentReady = true;
                        } else if (errorResponse.message.contains("Stripe Connect not configured")) {
                            planImage.setVisibility(View.INVISIBLE);
                            cardLayout.setClickable(false);
                            planName.setText(Translator.translate(R.string.payments_error));
                            paymentReady = true;
                        }
                    }
                    return;
                }

                //handle plan icon in PideYourRide
                if (cardLayout == null) return;
                if (planImage == null) return;

                // An empty card list clears the selected card and prompts for a payment method.
                if (response.body().data.size() == 0) {
                    LogHelper.e("CARD", "NO CARDS!!");
                    planImage.setVisibility(View.INVISIBLE);
                    cardLayout.setClickable(true);
                    planName.setText(Translator.translate(R.string.add_payment_to_rent));
                    paymentReady = true;

                    DataObjectsController.getInstance().setSelectedCardNoCallback(null);
                } else {
                    UserSubscription userSub = PreferenceStore.loadUserSubscription();

                    // Only the first card in the reply becomes the selected card.
                    CardObject card = new CardObject();
                    card.cardCode = response.body().data.get(0).id;
                    card.expiryMonth = response.body().data.get(0).exp_month;
                    card.expiryYear = response.body().data.get(0).exp_year;
                    card.last4 = response.body().data.get(0).last4;
                    card.brand = response.body().data.get(0).brand;

                    // Without subscriptions, a saved card counts as a chosen plan, so
                    // updatePlanDisplay shows pay-as-you-go unless a subscription is already
                    // active.
                    if (!PreferenceStore.loadMerchantDetails().subs_enabled) {
                        userSub.hasSelectedPlan = true;
                        PreferenceStore.saveUserSubscription(userSub);
                    }

                    DataObjectsController.getInstance().setSelectedCardNoCallback(card);

                    updatePlanDisplay();
                    paymentReady = true;
                    cardLayout.setClickable(true);
                }
            }
        });
    }

    /**
     * Runs its checks in order and stops at the first one that fails: location must be on, the
     * rental state and battery level must be known, the battery must not be low, and with card
     * payments a card must be selected. It then opens the reservation details screen for an
     * advance reservation, and otherwise the QR scanner.
     */
    @OnClick(R.id.rent_bike)
    void onRentBikeClick() {
        if (!HomeScreenActivity.instance.requestEnableLocation()) {
            Toast.makeText(getContext(), R.string.turn_on_location, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!hasUserStateReturned || batteryLevel == -1) {
            Toast.makeText(getContext(), R.string.loading, Toast.LENGTH_SHORT).show();
            refreshRentalStatus();
            rentPending = true;
            return;
        }

        // The low-battery block covers 1 to 9 percent. A level of 5 stops a normal rental but not
        // an advance reservation, and a level of 0 passes.
        if (batteryLevel > 0 && batteryLevel < 10 && !advanceReservation) {
            Toast.makeText(getContext(), R.string.charge_phone_to_rent, Toast.LENGTH_SHORT).show();
            return;
        }

        // The card gate applies only with payments on and giropay off, the same test used for
        // showing the card block.
        if (PreferenceStore.loadMerchantDetails().payments && !PreferenceStore.loadMerchantDetails().giropay) if (DataObjectsController.getInstance().getSelectedCard() == null) {
            if (!paymentReady) {
                Toast.makeText(getContext(), R.string.loading_and_wait, Toast.LENGTH_SHORT).show();
                return;
            }

            // For an advance reservation, a dialog offers to open the payment screen in add-card
            // mode. Otherwise a toast asks for a payment method.
            if (advanceReservation) {
                new AlertDialog.Builder(HomeScreenActivity.instance)
                        .setTitle("Please add a card to rent bike")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton("Add Card", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                intent.putExtra("addCard", true);
                                startActivity(intent);
                            }
                        }).show();
                return;
            } else {
                Toast.makeText(getContext(), R.string.please_add_payment_to_rent, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent intent = advanceReservation ? new Intent(getActivity(), ReservationDetailsActivity.class) : new Intent(getActivity(), QrCodeScannerActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. inject binds the fields before customizeColors styles them, and the
        // first lock refresh fires 60 seconds later, after the controller check below has run.
        View view = inflater.inflate(R.layout.activity_pick_your_ride, container, false);
        ButterKnife.inject(this, view);
        customizeColors();
        startLocksRefresh();

        // Runtime location permissions exist from API 23 on.
        if (Build.VERSION.SDK_INT >= 23) {
            checkLocationPermission();
        }

        if (DataObjectsController.getInstance() == null) DataObjectsController.init(getContext());

        // Uses the last known location right away, so onMapReady and the first lock request can
        // work before a new update comes in.
        userLocation = AppLocationService.getInstance().getLastLocation();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh loop, sets the bound fields to null so late callbacks see null views,
        // and unregisters both receivers. unregisterReceiver throws for a receiver that is not
        // registered, which can happen because updateBatteryAlert may already have removed the
        // battery receiver.
        super.onDestroyView();
        handler.removeCallbacks(refreshRunnable);
        ButterKnife.reset(this);
        try {
            HomeScreenActivity.instance.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            LogHelper.d("Pick Your Ride", "Receiver not registered");
        }
        try {
            if (connectivityReceiver != null) HomeScreenActivity.instance.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            LogHelper.d("Pick Your Ride", "Receiver not registered");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Drops any route kept from an earlier map, so drawPendingRoute draws nothing stale.
        RouteLoadTask.lastRouteSteps = null;
        googleMap = map;
        googleMap.clear();
        // Asked before the camera setup. It returns at once when no location is known, and the
        // first update in the location callback asks again.
        getAvailableLocks();

        try {
            // The camera is placed only when fine location is granted: at the user at zoom 15, or
            // at the merchant's stored coordinates at zoom 13 with hasCentered false so that the
            // first update recenters it. Without the permission, the camera keeps its default
            // position.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
                userLocation = AppLocationService.getInstance().getLastLocation();
                if (userLocation != null) {
                    hasCentered = true;
                    centerLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 15));
                } else {
                    double merchLatitude = PreferenceStore.loadMerchantDetails().latitude;
                    double merchLongitude = PreferenceStore.loadMerchantDetails().longitude;
                    centerLatLng = new LatLng(merchLatitude, merchLongitude);
                    hasCentered = false;
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 13));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Registered only now because the listener is set on the map, which exists from this
        // point.
        setMarkerClickListener();

        //Move the map's location button to the bottom
        if (mapFragment.getView() == null) return;
        // The button is found by walking from the map view's child with id 1 to its parent, and
        // then to that parent's child with id 2. The cast below assumes that parent lays it out as
        // a RelativeLayout.
        View locationButton = ((View) mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // position at the bottom
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // Bottom alignment replaces top alignment, with 30 px margins on the right and bottom. The
        // params object is changed in place.
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rl.setMargins(0, 0, 30, 30);
    }

    @OnTouch(R.id.rent_bike)
    public boolean onRentBike(LinearLayout layout, MotionEvent motionEvent) {
        switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                layout.setAlpha(0.8f); //Touched
                break;
            case MotionEvent.ACTION_UP:
                layout.setAlpha(1.0f); //Touch over
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            Bundle b = getArguments();
            // Read before setUp so that a false value makes setUp ask for the rental state.
            hasUserStateReturned = b.getBoolean("hasUserStateReturned", true);
        }
        setUp();
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null) {
                handler.removeCallbacks(refreshRunnable);
                return;
            }
            getAvailableLocks();
            if (!hasUserStateReturned) refreshRentalStatus();
            handler.postDelayed(this, 60000);
        }
    };

    /**
     * The first tick waits a full 60 seconds; the earlier fetches come from onMapReady and the
     * first location update.
     */
    void startLocksRefresh() {
        handler.postDelayed(refreshRunnable, 60000);
    }

    /**
     * Adds the stored reserved lock as a primary-colored marker titled with the translated label
     * and its number, and returns whether a reserved lock is stored. Right after a reservation,
     * and with a known location, it first clears and redraws the markers and starts a route task
     * with the map to draw the walking route.
     */
    public boolean showReservedLock() {
        Lock lockRes = PreferenceStore.loadReservedLock();
        if (lockRes != null) {
            if (justReserved && userLocation != null) {
                googleMap.clear();
                addLockMarkers();
                justReserved = false;
                RouteLoadTask task = new RouteLoadTask();
                task.execute(googleMap, getWalkingDirectionsUrl(userLocation.getLatitude(), userLocation.getLongitude(), lockRes.latitude, lockRes.longitude), new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), new LatLng(lockRes.latitude, lockRes.longitude));
            }
            LatLng rlocation = new LatLng(lockRes.latitude, lockRes.longitude);

            MarkerOptions marker = new MarkerOptions();
            marker.position(rlocation);
            // The title contains a space and brackets, so the marker click listener's number
            // pattern rejects it even if the translation lacks the word Reserved.
            marker.title(Translator.translate(R.string.reserved_lock) + " (" + lockRes.lock_number + ")");
            marker.icon(MerchantTheme.createPrimaryMarker(getActivity()));
            googleMap.addMarker(marker);
            return true;
        }
        return false;
    }

    @OnClick(R.id.reserve)
    void onReserveClick() {
        // Uses the same card gate as the rent button, but with a reserve-specific prompt once
        // payments are loaded. It then reserves the lock whose MAC the last marker tap stored.
        // Both results call onBackPressed on the activity, and success also refetches the locks.
        if (PreferenceStore.loadMerchantDetails().payments && !PreferenceStore.loadMerchantDetails().giropay) if (DataObjectsController.getInstance().getSelectedCard() == null) {
            if (paymentReady) Toast.makeText(getContext(), R.string.add_payment_to_reserve, Toast.LENGTH_SHORT).show();
            else Toast.makeText(getContext(), R.string.loading_and_wait, Toast.LENGTH_SHORT).show();
            return;
        }

        RentalService.getRunningInstance().reserveBike(getContext(), selectedLockMac, new RentalService.RentalCallback() {
            @Override
            public void callback(boolean success, String reply, final Rental rental) {
                if (getContext() == null) return;
                if (!success) {
                    Toast.makeText(getContext(), reply, Toast.LENGTH_SHORT).show();
                    HomeScreenActivity.instance.onBackPressed();
                } else {
                    Toast.makeText(getContext(), R.string.reserve_success, Toast.LENGTH_SHORT).show();
                    // The reserved lock is saved with the current time in milliseconds, if a
                    // refresh has not emptied the list. justReserved makes the next lock refresh
                    // draw a route to it.
                    Lock reservedLock = DataObjectsController.getInstance().getLockByAddress(selectedLockMac);
                    if (reservedLock != null) PreferenceStore.saveLock(reservedLock, Calendar.getInstance().getTime().getTime());
                    justReserved = true;
                    HomeScreenActivity.instance.onBackPressed();

                    // The refetch reaches showReservedLock through the lock reply, which is where
                    // justReserved takes effect.
                    getAvailableLocks();
                }
            }
        });
    }

    @OnClick(R.id.transparent)
    void onTransparentClick() {
        // Hides the bottom sheet with its slide-out animation and removes the overlay that a
        // marker tap made visible.
        childLayout2.setVisibility(View.GONE);
        childLayout2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_out));
        transparent.setVisibility(View.GONE);
    }

    void setMarkerClickListener() {
        // Every branch returns false, so the map still runs its default marker behaviour of
        // centring on the marker and showing its info window. A tap also hides the tutorial
        // overlay if one was shown.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (showcaseView != null) showcaseView.hide();

                if (marker.getTitle() == null) return false;
                if (marker.getTitle().contains("Reserved")) return false;

                selectedLockNumber = marker.getTitle();
                // Accepts digits with an optional decimal part: 42 and 42.5 pass, but a
                // reserved-lock title does not.
                if(!selectedLockNumber.matches("\\d+(?:\\.\\d+)?")) return false;

                childLayout2.setVisibility(View.VISIBLE);
                childLayout2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_in));
                transparent.setVisibility(View.VISIBLE);

                bikeNo.setText(selectedLockNumber);

                Lock lock = DataObjectsController.getInstance().getLockByLockNumber(selectedLockNumber);
                // Returns without a fare or MAC if the number is not in the available list. The
                // sheet stays open with the number, and no earlier lock's fare or MAC is kept.
                if (lock == null) {
                    selectedBikeFare.setVisibility(View.GONE);
                    selectedLockMac = "";
                    return false;
                }
                MerchantDetails merchantDetails = PreferenceStore.loadMerchantDetails();

                // The symbol comes from the merchant's currency code. Removing word characters
                // keeps only the sign, so CA$ becomes $ while € stays as it is.
                String curSymbol = Currency.getInstance(merchantDetails.currency).getSymbol();
                String currencySymbol = curSymbol.replaceAll("\\w", "");

                // The fare card shows only for a non-empty formatted rate, prefixed by that sign.
                if(lock.initial_rate_formatted != null && !lock.initial_rate_formatted.isEmpty()) {
                    selectedBikeFare.setVisibility(View.VISIBLE);
                    bikeFare.setText(currencySymbol + lock.initial_rate_formatted);
                }else{
                    selectedBikeFare.setVisibility(View.GONE);
                }

                selectedLockMac = lock.lock_mac_address;
                return false;
            }
        });
    }

    /**
     * Compares the installed versionCode with the build number from the server. When the app is
     * older, it shows a dialog that back presses and outside taps cannot cancel. The dialog's OK
     * button opens the app's store page and leaves the dialog showing.
     */
    void checkAppVersion(){

        LinkaMerchantAPIServiceImpl.get_app_version(new ResponseCallback<LinkaAPIServiceResponse.AppVersionResponse>() {
            @Override
            public void onError(int errorCode, String message) {
                LogHelper.e("Failed to get cards", "");
            }

            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.AppVersionResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    try {
                        PackageInfo pinfo = HomeScreenActivity.instance.getPackageManager().getPackageInfo(HomeScreenActivity.instance.getPackageName(), 0);
                        String versionName = pinfo.versionName;
                        int versionCode = pinfo.versionCode;

                        if(versionCode < response.body().data.build) {
                            final Dialog dialog = new Dialog(HomeScreenActivity.instance);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.app_version_dialog);
                            Button btn = (Button) dialog.findViewById(R.id.btn_ok);

                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.quamerix.lockapp.aos"));
                                    HomeScreenActivity.instance.startActivity(intent);
                                }
                            });
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @OnTouch(R.id.take_to_closest_bike)
    public boolean takeToClosestBike(LinearLayout layout, MotionEvent motionEvent) {
        switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                layout.setAlpha(0.8f); //Touched
                break;
            case MotionEvent.ACTION_UP:
                layout.setAlpha(1.0f); //Touch over
                break;
        }
        return false;
    }
}
