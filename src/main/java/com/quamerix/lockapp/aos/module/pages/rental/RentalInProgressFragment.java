/*
 * Drives the in-ride screen of a bike rental: a one-second timer for elapsed time and fare, live
 * speed, distance, calories and CO2, and drop-zone polygons (geoblocks) drawn on a Google map that
 * decide whether the rider may end the ride. onCreateView injects views, resolves the rental and
 * current lock from DataObjectsController and LockConnectionService, and starts the timer;
 * onMapReady then loads geoblocks, whose polygons feed checkIfInsideGeoblock and the swipe button
 * state. Location updates from AppLocationService accumulate the ride stats, upload stored geo
 * points in batches and refresh the button. Pause, continue and end set a pending
 * LockConnectionService action and restart HomeScreenActivity with fragment extra 7. Advance
 * reservations instead poll the server until the rental has ended.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.GeoAdd;
import com.quamerix.lockapp.aos.module.dataobjects.Geoblock;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.AlarmScheduler;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.RouteLoadTask;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.pages.setup.HelpPageActivity;
import com.quamerix.lockapp.aos.module.utils.HttpUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

/**
 * A single onMapReady serves two maps, the main map fragment and the MapView in the
 * outside-drop-zone dialog. The outsideGeoblockPopup flag tells the two apart.
 */
public class RentalInProgressFragment extends CoreFragment implements OnMapReadyCallback {

    /**
     * Rental start time in epoch milliseconds, or 0 when the rental has no start date;
     * timerRunnable counts elapsed time from it.
     */
    long startMillis;
    /**
     * Time since start for a normal ride, but time remaining until advance_reservation_end for a
     * reservation.
     */
    long elapsedMillis;
    /**
     * Currency symbol with every word character removed, so a symbol such as "CA$" becomes "$".
     */
    String currencySymbol;
    String distanceUnit = "km";
    String speedUnit = "km/h";
    long lastTickMillis = 0;
    View myLocationView;

    boolean metricUnits;
    /**
     * True when the main map was centred on a real location fix, and false when it fell back to
     * the merchant's coordinates.
     */
    boolean locationIsLive;
    boolean geoblocksLoaded = false;
    /**
     * Set by tryEndRide while geoblocks are still loading. setGeoblocksOnMap consumes it by
     * retrying tryEndRide, and a failed geoblock fetch clears it.
     */
    boolean endRidePending = false;
    boolean paymentsEnabled = true;
    /**
     * While true, onMapReady treats the map it receives as the dialog's map, and setGeoblocksOnMap
     * draws on dialogMap instead of map.
     */
    boolean outsideGeoblockPopup = false;

    /**
     * Derived in refreshRideState from rental_bitmask == 100; the panel listener uses it to fade
     * the paused overlay.
     */
    public boolean isPaused;
    /**
     * True means the swipe button ends the ride; false means it routes the rider to the nearest
     * drop zone.
     */
    boolean canEndRide = true;

    /**
     * Counts consecutive location updates outside every drop zone, and resets to 0 on any update
     * that lands inside one.
     */
    int outsideGeoblockChecks = 0;
    int placesRequestCode = 1;

    /**
     * Posts reservationEndPoller; onDestroyView removes it from this handler.
     */
    Handler handler = new Handler();
    /**
     * Posts timerRunnable once a second; stopTimer removes it.
     */
    Handler timerHandler            = new Handler();
    ShowcaseView showcase;
    public Dialog dialog;
    SupportMapFragment mapFragment;
    @InjectView(R.id.sliding_layout) SlidingUpPanelLayout mLayout;
    LatLng currentLatLng;
    Lock currentLock;
    Rental rental;
    double speed = 0;
    double caloriesBurned;
    double distanceMeters;
    Date createdAt;
    Location currentLocation;
    String totalFare;
    protected GoogleApiClient              googleApiClient;
    /**
     * Polygons currently drawn, which serve as the source for the inside check and the
     * closest-point search. setGeoblocksOnMap rebuilds this list, on dialogMap while the popup
     * flag is set, so checks made then use the dialog's polygons.
     */
    List<Polygon>                   geoblockMarkers = new ArrayList<>();

    private GoogleMap map;
    private GoogleMap dialogMap;

    @InjectView(R.id.current_speed) TextView currentSpeed;
    @InjectView(R.id.current_distance) TextView currentDistance;
    @InjectView(R.id.time_elapsed) TextView timeElapsed;
    @InjectView(R.id.fare) TextView fare;
    @InjectView(R.id.calories) TextView calories;
    @InjectView(R.id.btn_pause_ride) Button btnPauseRide;
    @InjectView(R.id.btn_continue_ride) Button btnContinueRide;
    @InjectView(R.id.btn_end_ride1) Button btnEndRide1;
    @InjectView(R.id.btn_end_ride2) Button btnEndRide2;
    @InjectView(R.id.paused_screen) RelativeLayout pausedScreen;
    @InjectView(R.id.paused_footer) LinearLayout pausedFooter;
    @InjectView(R.id.in_progress_footer) LinearLayout inProgressFooter;
    @InjectView(R.id.take_to_geoblock) LinearLayout takeToGeoblock;
    @InjectView(R.id.selected_bike) LinearLayout selectedBike;
    @InjectView(R.id.need_directions) TextView needDirections;
    @InjectView(R.id.do_directions_search) ImageView doDirectionsSearch;
    @InjectView(R.id.time_elapsed_label2) TextView timeElapsedLabel2;
    @InjectView(R.id.speed_unit) TextView tv_speedUnit;
    @InjectView(R.id.selected_bike_number) TextView selectedBikeNumber;
    @InjectView(R.id.help_box) LinearLayout helpButton;
    @InjectView(R.id.my_location) LinearLayout myLocationButton;
    @InjectView(R.id.co2) TextView co2;
    @InjectView(R.id.fare_block) CardView fareBlock;
    @InjectView(R.id.co2_block) CardView co2Block;
    @InjectView(R.id.swipe_arrow) ImageView swipeArrow;
    @InjectView(R.id.select_bike_dropdown) ImageView selectBikeDropdown;
    @InjectView(R.id.swipe_prompt_text) TextView swipeText;

    /**
     * Attaches an empty Bundle, so getArguments() is non-null and onViewCreated calls
     * refreshRideState.
     */
    public static RentalInProgressFragment newInstance() {
        Bundle args = new Bundle();
        RentalInProgressFragment fragment = new RentalInProgressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Computes one lock's fare as the initial rate plus one subsequent rate for each started
     * subsequent block. For example, with initial_duration 30, subsequent_duration 15, rates
     * "2.00" and "1.00", a 50-minute ride gives ceil(20/15) = 2 blocks, 2.0 + 2 × 1.0 = 4.0,
     * returned as "4.0".
     */
    String calculateFare(Lock l) {
        // A lock that has not ended is priced up to now, so the fare grows with each timer tick.
        Date endTime = (l.endDate == null) ? new Date() : l.endDate;

        long elapsedMillis = endTime.getTime() - l.startDate.getTime();

        int minutes = (int) elapsedMillis / 1000 / 60;

        // Advance reservations are charged the flat initial rate, whatever the duration.
        if (l.advance_reservation) {
            return l.initial_rate_formatted;
        };

        // Within the initial window the merchant's formatted string is returned unchanged, not a
        // reparsed number.
        if (minutes <= l.initial_duration) {
            return l.initial_rate_formatted;
        }

        double initial_rate = 0;
        double sub_rate = 0;

        int subsequentQuantity = (int) Math.ceil((double)(minutes - l.initial_duration) / (double)l.subsequent_duration);

        // Rates are parsed subsequent-first, so if the subsequent rate fails to parse, both rates
        // stay 0. If only the initial rate fails, the subsequent rate is kept and the initial
        // counts as 0.
        try {
            sub_rate = Double.parseDouble(l.subsequent_rate_formatted);
            initial_rate = Double.parseDouble(l.initial_rate_formatted);
        } catch(Exception e) {

        }

        double fareToReturn = initial_rate + (subsequentQuantity * sub_rate);

        // Double.toString output; calculateTotalFare parses it back and applies the merchant's
        // decimal places.
        return Double.toString(fareToReturn);
    }

    /**
     * Sets the swipe button's colour, text and canEndRide from the rider's position. It is called
     * after every location update and after each geoblock redraw. The null checks make it a no-op
     * once ButterKnife.reset has cleared the views, and currentLock must already be resolved.
     */
    void updateTakeToGeoblockButton() {
        if (takeToGeoblock == null) return;
        if (swipeText == null) return;

        // An advance reservation always shows the route-to-drop-zone state with canEndRide false.
        // onTakeToGeoblock then either routes the rider or, when inside a zone, shows the
        // return-to-operator dialog.
        if (!currentLock.advance_reservation) {
            boolean isInsideGeoblock = checkIfInsideGeoblock();

            if (isInsideGeoblock) {
                // A single reading inside a zone resets the count. For example, four updates
                // outside followed by one inside leave the button in the end-ride state, while the
                // fifth consecutive outside update flips it.
                outsideGeoblockChecks = 0;

                takeToGeoblock.setBackgroundColor(MerchantTheme.getSecondaryColorInt());
                swipeText.setText(R.string.end_ride2);

                canEndRide = true;
            } else {
                outsideGeoblockChecks++;

                // Only switch after several consecutive checks outside a drop zone
                if (outsideGeoblockChecks >= 5) {
                    takeToGeoblock.setBackgroundColor(MerchantTheme.getPrimaryColorInt());
                    swipeText.setText(R.string.take_to_closest_drop_zone);

                    canEndRide = false;
                }
            }
        } else {
            takeToGeoblock.setBackgroundColor(MerchantTheme.getPrimaryColorInt());
            swipeText.setText(R.string.take_to_closest_drop_zone);

            canEndRide = false;
        }
    }

    /**
     * Elevation exists only from API 21, so on older devices both branches return without changing
     * anything. Pressed raises the view to 25 and released returns it to 10.
     */
    void setLayoutElevation(LinearLayout l,boolean pressed) {
        if (pressed) {
            if (Build.VERSION.SDK_INT < 21) return;

            l.setElevation(25.0f);
        } else {
            if (Build.VERSION.SDK_INT < 21) return;

            l.setElevation(10.0f);
        }
    }

    /**
     * Draws a walking route from the last known location to destination, collapses the panel and
     * frames both points. Callers pass only points from getClosestGeoblockPoint, which returns
     * null when there is no last location.
     */
    void routeToGeoblock(LatLng destination) {
        Location myLocation = AppLocationService.getInstance().getLastLocation();
        // clear() also removes the drop-zone polygons, so setGeoblocksOnMap redraws them and
        // rebuilds geoblockMarkers before the route is added.
        map.clear();
        setGeoblocksOnMap();

        RouteLoadTask loadTask = new RouteLoadTask();

        String directionsUrl = getWalkingDirectionsUrl(myLocation.getLatitude(),myLocation.getLongitude(),destination.latitude,destination.longitude);
        loadTask.execute(map,directionsUrl,new LatLng(myLocation.getLatitude(),myLocation.getLongitude()),new LatLng(destination.latitude,destination.longitude));
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        CameraUpdate bounds = CameraUpdateFactory.newLatLngBounds(getLatLngBoundsAroundLocations(true,destination,new LatLng(myLocation.getLatitude(),myLocation.getLongitude())),0);
        map.animateCamera(bounds);
    }

    /**
     * lockNumber is stored even when no lock matches; currentLock then keeps its previous value.
     * With duplicate numbers, the last match wins.
     */
    void selectBike(String lockNumber) {
        LockConnectionService.getInstance().lockNumber = lockNumber;

        for (Lock l : rental.locks) {
            if (l.lock_number.equals(lockNumber)) {
                currentLock = l;
            }
        }

        // The address is read from currentLock, so when no lock matched, lockNumber holds the new
        // number while lockAddress keeps the previous lock's address.
        LockConnectionService.getInstance().lockAddress = currentLock.lock_mac_address;

        // Re-derives the paused state, rescheduling alarms and the bike label for the newly
        // selected lock.
        refreshRideState();
    }

    public void advanceReservationEndRide() {
        // Stored geo points are uploaded independently of the rental fetch below, and its outcome
        // does not affect that fetch.
        callGeoAddApi();

        // Fetches the final rental, stores it and shows the ride-ended dialog. After 2 s it
        // restarts HomeScreenActivity on fragment 4 in a new task, clearing the old one. A failed
        // request schedules the next poll, which fetches it again.
        LinkaMerchantAPIServiceImpl.rental_info(HomeScreenActivity.instance, rental.rentalId, new ResponseCallback<LinkaAPIServiceResponse.rentalDetailsResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.rentalDetailsResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response,false, HomeScreenActivity.instance)) {
                    Rental newRental = Rental.makeRental(null, response.body().data);
                        //set rental here
                    if(DataObjectsController.getInstance() != null){
                        DataObjectsController.getInstance().setRentalData(newRental);
                    }
                        showRideEndedDialog();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached during the 2 s delay; with
                                // no context the restart is skipped.
                                if (getContext() == null)
                                    return;
                                Intent i = new Intent(getContext(), HomeScreenActivity.class);
                                i.putExtra("fragment",4);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(i);
                            }
                        }, 2000);


                }
            }

            @Override
            public void onError(int statusCode, String message) {
                handler.postDelayed(reservationEndPoller,60*1000);
            }
        });
    }

    /**
     * Polls the rental every 60 s until the server reports "Ended". A failed refresh or any other
     * status schedules the next poll. Once "Ended" is seen, nothing is rescheduled unless the final
     * rental fetch fails. Started in onCreateView for reservations and removed in onDestroyView.
     */
    Runnable reservationEndPoller = new Runnable() {
        @Override
        public void run() {
            RentalService.refreshRentalState(new RentalService.RentalCallback() {
                @Override
                public void callback(boolean success,String status,Rental r) {
                    // When success is false the && short-circuits, so status is not read then.
                    if (success && status.equals("Ended")) {
                        advanceReservationEndRide();
                    } else {
                        handler.postDelayed(reservationEndPoller,60*1000);
                    }
                }
            });
        }
    };

    /**
     * Runs a four-step first-ride walkthrough whose next step is stored under
     * "walkthrough_progress". Each step saves the following step number before its showcase is
     * built, so an interrupted step is not shown again. Hiding a showcase calls this method again,
     * chaining the steps; any stored value of 4 or more shows nothing.
     */
    void showNextShowcase() {
        SharedPreferences pref = HomeScreenActivity.instance.getSharedPreferences("walkthrough_progress", Context.MODE_PRIVATE);

        int nextWalkthroughStep = pref.getInt("walkthrough_progress", 0);

        SharedPreferences.Editor edit = pref.edit();

        // These guards bail out when the map is not ready, the views have been reset, the fragment
        // is hidden or a showcase is already on screen. The progress read above has no side
        // effect, so returning here keeps the step unchanged.
        if (map == null) return;
        if (pausedFooter == null) return;
        if (!isVisible()) return;
        if (showcase != null && showcase.isShowing()) return;

        // A hidden button replaces the showcase's end button, so there is no dismiss control. The
        // showcase is hidden by the back key, a panel slide, or a tap on pause or help, whose
        // handlers consume that tap for the hide.
        Button showCaseButton = new Button(HomeScreenActivity.instance);
        showCaseButton.setVisibility(View.GONE);

        String title,body;
        // This default target is replaced in every case that reaches the builder.
        ViewTarget target = new ViewTarget(R.id.frame_layout, HomeScreenActivity.instance);

        switch (nextWalkthroughStep) {
            case 0: // Step 1
                // Steps 1 to 3 need the panel collapsed; if it is expanded they return without
                // advancing, so the step is retried on a later call.
                if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    LogHelper.e("SHOWCASE","Panel open, do not show geoblock showcase");
                    return;
                }

                edit.putInt("walkthrough_progress", 1).apply();

                List<Geoblock> geoblocks = DataObjectsController.getInstance().geoblocks;

                // With no geoblocks the camera stays where it is, but the step is still shown and
                // counted.
                if (geoblocks.size() > 0) {
                    Geoblock geoblock = geoblocks.get(0);
                    // Centres on the first vertex of the first geoblock at zoom 11, not on the
                    // polygon's middle.
                    LatLng center = new LatLng(geoblock.coordinates.get(0).latitude, geoblock.coordinates.get(0).longitude);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 11));
                }

                title = __.translate(R.string.drop_zones);
                body = __.translate(R.string.drop_zones_desc);

                target = new ViewTarget(R.id.map, HomeScreenActivity.instance);

                break;

            case 1: // Step 2

                if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    LogHelper.e("SHOWCASE","Panel open, do not show help button showcase");
                    return;
                }
                edit.putInt("walkthrough_progress",2).apply();

                title = __.translate(R.string.help_menu);
                body = __.translate(R.string.help_menu_desc);
                target = new ViewTarget(R.id.help_box,HomeScreenActivity.instance);

                break;

            case 2: // Step 3
                if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    LogHelper.e("SHOWCASE","Panel open, do not show slide up button showcase");
                    return;
                }
                edit.putInt("walkthrough_progress",3).apply();

                title = __.translate(R.string.swipe_up);
                body = __.translate(R.string.swipe_up_desc);
                target = new ViewTarget(R.id.take_to_geoblock,HomeScreenActivity.instance);
                break;

            case 3: // Step 4
                // A visible paused footer means the ride is paused, and then the pause step is
                // held back.
                if (pausedFooter.getVisibility() == View.VISIBLE) {
                    LogHelper.e("SHOWCASE","Paused button is hidden, do not show showcase");
                    return;
                }

                // Step 4 is the only step that needs the expanded panel. onPanelStateChanged calls
                // this method on expansion so that the step can appear there.
                if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    LogHelper.e("SHOWCASE", "Panel closed, do not show pause showcase");

                    return;
                }
                edit.putInt("walkthrough_progress",4).apply();

                title = __.translate(R.string.pause_ride);
                body = __.translate(R.string.pause_ride_desc);
                target = new ViewTarget(R.id.btn_pause_ride,HomeScreenActivity.instance);
                break;


            default:
                return;
        }

        showcase = new ShowcaseView.Builder(HomeScreenActivity.instance)
                .setTarget(target)
                .setContentTitle(title)
                .setContentText(body)
                .doNotBlockTouches()
                .setStyle(R.style.CustomShowcaseTheme)
                .replaceEndButton(showCaseButton)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        LogHelper.e("SHOWCASE","Hided");
                        // Chains to the next stored step once this one has finished hiding.
                        showNextShowcase();
                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        LogHelper.e("SHOWCASE","Hide 1");
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        LogHelper.e("SHOWCASE","Showed");
                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                        LogHelper.e("SHOWCASE","Touch Blocked");
                    }
                })
                .build();
    }


    /**
     * Applies the current lock's state to the screen and schedules one reminder alarm. It reads
     * currentLock and rental, so both must be set; onViewCreated calls it after onCreateView has
     * resolved them, and selectBike calls it after a bike change.
     */
    void refreshRideState() {
        isPaused = (currentLock.rental_bitmask == 100);

        // When offline, a connectivity listener is registered so that geoblocks are fetched once
        // the network returns.
        if (!HttpUtils.isNetworkAvailable(HomeScreenActivity.instance)) { //Update geoblocks, if network connection comes in
            HttpUtils.registerReceiver(HomeScreenActivity.instance).setListener(
                    new HttpUtils.ConnectivityListener() {
                        @Override
                        public void networkAvailable() {
                            getGeoblocks();
                        }
                    }
            );
        }

        if (currentLock.advance_reservation) {
            if (currentLock.advance_reservation_end != null) {
                Date endTime = currentLock.advance_reservation_end;
                Date now = new Date();

                // The reminder fires 30 minutes before the reservation ends. For example, an end
                // time 90 minutes away schedules the alarm in 60 minutes, while under 30 minutes
                // left schedules nothing.
                long timeTilEnd = endTime.getTime() - now.getTime();
                long thirtyMinutes = 30 * 60 * 1000;

                if (timeTilEnd >= thirtyMinutes) {
                    long setNotificationIn = timeTilEnd - thirtyMinutes;
                    LogHelper.e("NOTIFICATION","Setting notification to fire in " +  setNotificationIn + "MS");
                    AlarmScheduler.scheduleAlarm(AlarmScheduler.secondaryRequestCode,System.currentTimeMillis()+setNotificationIn);
                }
            }
        } else {
            Date start = rental.startDate;
            Date now = new Date();

            // The ride reminder fires six hours after the rental start. A ride started 2 h ago
            // schedules it in 4 h, and one already past 6 h schedules nothing.
            long timeRiding = now.getTime() - start.getTime();
            long sixHours = 6 * 60 * 60 * 1000;

            if (timeRiding < sixHours) {
                long setNotificationIn = sixHours - timeRiding;
                LogHelper.e("NOTIFICATION","Setting notification to fire in " +  setNotificationIn + "MS");
                AlarmScheduler.scheduleAlarm(AlarmScheduler.primaryRequestCode,System.currentTimeMillis()+setNotificationIn);
            }
        }

        if (isPaused) {
            inProgressFooter.setVisibility(View.INVISIBLE);
            pausedScreen.setVisibility(View.VISIBLE);
            pausedFooter.setVisibility(View.VISIBLE);

            // The overlay is made visible but fully transparent; the panel slide listener raises
            // its alpha as the panel opens.
            pausedScreen.setAlpha(0.0f);
        } else {
            pausedFooter.setVisibility(View.INVISIBLE);
            pausedScreen.setVisibility(View.INVISIBLE);
            inProgressFooter.setVisibility(View.VISIBLE);
        }

        // The label shows the service's lockNumber, not currentLock's, and the two differ after
        // selectBike with an unknown number.
        selectedBikeNumber.setText(LockConnectionService.getInstance().lockNumber);
    }

    /* Uploads the stored geo points of the current rental and clears them on success */
    public void callGeoAddApi()
    {
        LogHelper.e("Calling Geo Add ..."," Number of geoadds = "+PreferenceStore.loadGeoAdds().coordinates.size()+
                " , Rental id = "+PreferenceStore.loadGeoAdds().rental_id);
        LinkaMerchantAPIServiceImpl.geo_add(getContext(),PreferenceStore.loadGeoAdds(), new ResponseCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse> response) {
                // Points are cleared only on an accepted response. On any failure they stay stored
                // and are sent again, together with newer ones, on the next call.
                if(LinkaMerchantAPIServiceImpl.check(response,false,null))
                {
                    LogHelper.e("Geoadd","GeoAdd Success");
                    PreferenceStore.clearGeoAdds();
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Returns true on the first polygon in geoblockMarkers that contains the last location, and
     * false when the list is empty or none contains it. With geodesic set to false, PolyUtil
     * treats polygon edges as rhumb lines rather than great circles.
     */
    public boolean checkIfInsideGeoblock() {
        Location l = AppLocationService.getInstance().getLastLocation();

        if (l == null) return true; // Without a location, treat the rider as inside a drop zone

        for (int i = 0; i < geoblockMarkers.size(); i++) {
            Polygon polygon = geoblockMarkers.get(i);

            boolean isInsidePolygon = PolyUtil.containsLocation(l.getLatitude(),l.getLongitude(), polygon.getPoints(), false);

            if (isInsidePolygon) return true;
        }

        return false;
    }

    /**
     * A tap while a showcase is up only hides it. Otherwise the rider must be nearly stopped:
     * speed is the raw value from the location callback, before any mph conversion.
     */
    @OnClick(R.id.btn_pause_ride)
    void onPauseRide() {
        if(showcase != null && showcase.isShowing()){
            showcase.hide();
            return;
        }

        if (speed > 2) {
            Toast.makeText(getContext(),R.string.stop_movement_to_pause, Toast.LENGTH_LONG).show();
            return;
        }

        // Stored points are uploaded and the timer is stopped before the lock action runs through
        // the activity restart.
        callGeoAddApi();

        stopTimer();

        LockConnectionService.getInstance().pendingAction = LockConnectionService.LockAction.LOCK_AND_PAUSE;

        Intent i = new Intent(getContext(), HomeScreenActivity.class);
        i.putExtra("fragment",7);
        // NEW_TASK together with CLEAR_TASK replaces the whole task, so this fragment's activity
        // is finished and HomeScreenActivity starts fresh on fragment 7.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);

    }

    /**
     * Shows a dialog with a small map of the nearest drop zone. The dialog appears only when
     * currentLocation is known.
     */
    public void displayOutsideGeoblockPopup() {
        if (currentLocation != null) {
            // The flag is set before getMapAsync so that onMapReady treats the returned map as the
            // dialog's map.
            outsideGeoblockPopup = true;

            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.outside_geoblock);

            View noBtn = dialog.findViewById(R.id.btn_no_geoblock);
            View yesBtn = dialog.findViewById(R.id.btn_yes_geoblock);

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    LogHelper.e("Pressed No","");

                    outsideGeoblockPopup = false;
                }
            });

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    LogHelper.e("Pressed Yes, getting GeoBlock directions","");
                    // Clearing the flag before routeToGeoblock makes its redraw go to the main map
                    // and rebuild geoblockMarkers from it.
                    outsideGeoblockPopup = false;

                    LatLng destination = getClosestGeoblockPoint();

                    if (destination != null) {
                        routeToGeoblock(destination);
                    }
                }
            });

            dialog.show();

            // Maps must be initialised before the dialog's MapView can be used.
            MapsInitializer.initialize(getActivity());

            final MapView mapView = (MapView) dialog.findViewById(R.id.dialog_map);

            // The dialog's MapView has no lifecycle owner forwarding events, so onCreate and
            // onResume are called by hand here, and onPause and onDestroy when it closes.
            mapView.onCreate(dialog.onSaveInstanceState());
            mapView.onResume();
            mapView.getMapAsync(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    mapView.onPause();
                    mapView.onDestroy();
                }
            });
        }

        // The end buttons are made clickable whether or not the popup was shown.
        btnEndRide1.setClickable(true);
        btnEndRide2.setClickable(true);
    }

    @OnClick(R.id.help_box)
    void onHelpButton() {
        if(showcase != null && showcase.isShowing()){
            showcase.hide();
            return;
        }

        Intent intent = new Intent(getContext(),HelpPageActivity.class);
        intent.putExtra("isInRide",true);
        // Tells the help page whether the rider is in a drop zone; this is also true when no
        // location is known.
        intent.putExtra("isInGeoblock",checkIfInsideGeoblock());
        startActivity(intent);
    }

    @OnClick(R.id.my_location)
    void myLocation() {
        if (currentLocation != null) {
            LatLng myLocation = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
            // Zooms to 16 on the last location from the callback; with no location yet, the tap
            // does nothing.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));
        }
    }

    @OnClick(R.id.take_to_geoblock)
    void onTakeToGeoblock() {
        // A tap also starts a geoblock load when none has completed yet.
        if (!geoblocksLoaded) getGeoblocks();

        // canEndRide reflects the last location update, while checkIfInsideGeoblock reads the
        // position now. Being inside while canEndRide is false happens for reservations, or when
        // the rider has just entered a zone.
        if (canEndRide) {
            tryEndRide();
        } else if (!checkIfInsideGeoblock()) {
            LatLng destination = getClosestGeoblockPoint();

            if (destination != null) {
                routeToGeoblock(destination);
            }
        } else {
            if (!currentLock.advance_reservation) {
                Toast.makeText(getContext(), R.string.are_inside_drop_zone, Toast.LENGTH_LONG).show();
            } else {
                new android.app.AlertDialog.Builder(HomeScreenActivity.instance)
                        .setTitle(R.string.return_to_operator)
                        .setMessage(R.string.return_to_operator_desc)
                        .setNegativeButton(R.string.ok, null)
                        .show();
            }
        }
    }

    /**
     * Finds the polygon vertex nearest to the last location, measured by Location.distanceTo in
     * metres. This is the nearest vertex, not the nearest point on an edge. It returns null when
     * offline (after a toast), without a location, or with no polygons drawn.
     */
    public LatLng getClosestGeoblockPoint() {
        if (!HttpUtils.isNetworkAvailable(HomeScreenActivity.instance)) {
            Toast.makeText(HomeScreenActivity.instance,R.string.check_internet, Toast.LENGTH_SHORT).show();
            return null;
        }

        Location l = AppLocationService.getInstance().getLastLocation();

        if (l == null) return null;

        // The starting bound of 999999999 m is larger than any distance on Earth, so the first
        // vertex always replaces it.
        double bestDistance = 999999999;
        LatLng bestLocation = null;

        double curDistance = 0;

        // One Location is reused for every vertex, and only the winning LatLng is kept.
        Location targetLocation = new Location("");

        for (int i = 0; i < geoblockMarkers.size(); i++) {
            Polygon polygon = geoblockMarkers.get(i);
            List<LatLng> polygonCoordinates = polygon.getPoints();

            for (int x = 0; x < polygonCoordinates.size(); x++) {
                LatLng coordinate = polygonCoordinates.get(x);

                targetLocation.setLatitude(coordinate.latitude);
                targetLocation.setLongitude(coordinate.longitude);

                curDistance = l.distanceTo(targetLocation);

                // The strict comparison keeps the first of equally distant vertices. For example,
                // vertices at 120 m, 80 m and 80 m yield the second one.
                if (bestDistance > curDistance) {
                    bestDistance = curDistance;
                    bestLocation = coordinate;
                }
            }
        }

        return bestLocation;
    }

    /**
     * Rebuilds distanceMeters from the server's recorded route, then adds the stored geo points
     * that have not yet been uploaded. The response replaces any distance the location callback
     * accumulated before it arrived.
     */
    public void getGeoCoordinates(String rental_id)
    {
        LinkaMerchantAPIServiceImpl.geo_coordinates(HomeScreenActivity.instance, rental_id, new ResponseCallback<LinkaAPIServiceResponse.geoCoordinatesResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.geoCoordinatesResponse> response) {

                if(LinkaMerchantAPIServiceImpl.check(response,false,HomeScreenActivity.instance))
                {
                    double[][] coordinateArray;

                    coordinateArray = response.body().data.route.geometry.coordinates;

                    if(coordinateArray == null)
                        return;
                    // Reset because the route sum below is the complete distance so far, not an
                    // increment.
                    distanceMeters = 0;
                    Location previousLocation = new Location("");
                    if(rental.startLocation!= null) {

                        previousLocation.setLatitude(rental.startLocation.getLatitude());
                        previousLocation.setLongitude(rental.startLocation.getLongitude());

                    }
                    // summing the distance along the route received from the server
                    for (int x = 0; x < coordinateArray.length; x++) {

                        // Each pair is [longitude, latitude], so index 1 is the latitude.
                        LatLng coordinate = new LatLng(coordinateArray[x][1], coordinateArray[x][0]);
                        Location currentLocation = new Location("");
                        currentLocation.setLongitude(coordinate.longitude);
                        currentLocation.setLatitude(coordinate.latitude);
                        // An unset Location has latitude 0, so without a start location the first
                        // route point only seeds previousLocation. For example, points A, B, C
                        // with no start sum A–B plus B–C.
                        if(previousLocation.getLatitude() != 0 ) {
                            distanceMeters += previousLocation.distanceTo(currentLocation);
                        }
                        previousLocation = currentLocation;
                    }
                    // Local points continue from the last route point, or from the start when the
                    // route is empty, so the unsent segment is included.
                    List<Double[]> coordinateList = PreferenceStore.loadGeoAdds().coordinates;
                    for (Double[] d : coordinateList)
                    {
                        LatLng coordinate = new LatLng(d[1], d[0]);
                        Location currentLocation = new Location("");
                        currentLocation.setLongitude(coordinate.longitude);
                        currentLocation.setLatitude(coordinate.latitude);
                        distanceMeters += previousLocation.distanceTo(currentLocation);
                        previousLocation = currentLocation;

                    }

                }

            }

            @Override
            public void onError(int i, String s) {
                return;
            }
        });
    }



    /**
     * Uses geoblocks cached in DataObjectsController when there are any. Otherwise it clears the
     * cache and fetches them, then draws them and continues the walkthrough. The
     * DataObjectsController instance is created on demand when it does not exist yet.
     */
    public void getGeoblocks() {

        if(DataObjectsController.getInstance() == null){
            DataObjectsController.init(getContext());
        }

        if (DataObjectsController.getInstance().geoblocks.size() > 0) {
            geoblocksLoaded = true;
            setGeoblocksOnMap();

            return;
        }

        LogHelper.e("Geoblocks","Getting geoblocks");

        DataObjectsController.getInstance().clearGeoblocks();

        LinkaMerchantAPIServiceImpl.geoblocks(getContext(),new ResponseCallback<LinkaAPIServiceResponse.geoblocksResponse>() {

            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.geoblocksResponse> response) {

                if (LinkaMerchantAPIServiceImpl.check(response,false,null)) {
                    // Overlapping fetches can be in flight, for example from onMapReady and a tap
                    // on the swipe button. A response that arrives after a load has completed is
                    // dropped, so the blocks are not added twice.
                    if (geoblocksLoaded == true) return;
                    for(int x =0 ; x<response.body().data.size() ; x++) {
                        // Only the first coordinate ring of each geoblock is stored and drawn.
                        DataObjectsController.getInstance().addGeoblock(response.body().data.get(x).description,response.body().data.get(x)._id,
                                response.body().data.get(x).geoblock.type,response.body().data.get(x).geoblock.coordinates[0]);
                    }

                    geoblocksLoaded = true;

                    setGeoblocksOnMap();

                    // The first walkthrough step is centred on a geoblock, so it is attempted once
                    // blocks exist.
                    showNextShowcase();

                }
            }


            @Override
            public void onError(int i, String s) {
                // A deferred end-ride attempt is dropped; the rider can tap end again.
                if (endRidePending) {
                    endRidePending = false;
                    Toast.makeText(HomeScreenActivity.instance,R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @OnClick(R.id.need_directions)
    void doDirectionsSearch() {
        openGoogleForDirections();
    }

    @OnClick(R.id.do_directions_search)
    void onDoDirectionsSearch() {
        openGoogleForDirections();
    }

    @OnClick(R.id.btn_continue_ride)
    void onContinueRide() {
        // Unlike pause, continuing has no speed check and no showcase check.
        LockConnectionService.getInstance().pendingAction = LockConnectionService.LockAction.UNLOCK_AND_CONTINUE;

        Intent i = new Intent(getContext(), HomeScreenActivity.class);
        i.putExtra("fragment",7);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
    }

    @OnClick(R.id.selected_bike)
    void onSelectedBike() {
        String currentLockNumber = LockConnectionService.getInstance().lockNumber;

        // With multiple bikes, the list offers the rental's other open locks (started, not ended,
        // not current), followed by "Add Bike" and "Cancel".
        if (PreferenceStore.loadMerchantDetails().multiple_bikes) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeScreenActivity.instance)
                    .setTitle("Current Bike: " + currentLockNumber);

            final List<String> displayedBikeNumbers = new ArrayList<>();
            final List<String> actualBikeNumbers = new ArrayList<>();

            for (Lock l : rental.locks) {
                if (l.startDate != null && l.endDate == null && !l.lock_number.equals(currentLockNumber)) {
                    displayedBikeNumbers.add("Bike " + l.lock_number);
                    actualBikeNumbers.add(l.lock_number);
                }
            }

            displayedBikeNumbers.add("Add Bike");
            displayedBikeNumbers.add("Cancel");

            builder.setItems(displayedBikeNumbers.toArray(new String[displayedBikeNumbers.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Indices below the bike count select a bike, the next index opens the QR
                    // scanner, and the last index (Cancel) does nothing. For example, with two
                    // bikes listed, index 2 scans and index 3 cancels.
                    if (i < actualBikeNumbers.size()) {
                        Toast.makeText(HomeScreenActivity.instance,"Selected bike " + actualBikeNumbers.get(i),Toast.LENGTH_LONG).show();
                        selectBike(actualBikeNumbers.get(i));
                    } else if (i == actualBikeNumbers.size()) {
                        openQrScanner();
                    }
                }
            });

            builder.show();

        } else {
            new android.app.AlertDialog.Builder(HomeScreenActivity.instance)
                    .setTitle("Current Bike: " + LockConnectionService.getInstance().lockNumber)
                    .setNegativeButton("OK", null)
                    .show();
        }
    }

    void openQrScanner() {
        Intent intent = new Intent(getActivity(), QrCodeScannerActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_end_ride1)
    void onEndRide() {
        tryEndRide();
    }

    @OnClick(R.id.btn_end_ride2)
    void onEndRide2() {
        tryEndRide();
    }

    /**
     * Checks, in order, location settings, network, geoblock load, a location fix and a near-zero
     * speed. It ends the ride directly inside a drop zone and otherwise shows the outside-zone
     * popup.
     */
    void tryEndRide() {
        if (!HomeScreenActivity.instance.requestEnableLocation()) {
            Toast.makeText(getContext(), R.string.turn_on_location, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!HttpUtils.isNetworkAvailable(HomeScreenActivity.instance)) {
            new android.app.AlertDialog.Builder(HomeScreenActivity.instance)
                    .setTitle(R.string.no_internet_connection)
                    .setMessage(R.string.go_to_internet_to_end_ride)
                    .setNegativeButton(R.string.ok, null)
                    .show();
        } else if (!geoblocksLoaded) {
            Toast.makeText(getContext(), R.string.loading,Toast.LENGTH_SHORT).show();
            // The flag must be set before getGeoblocks. When geoblocks are cached, that call draws
            // them synchronously, and setGeoblocksOnMap consumes the flag at once by re-entering
            // this method, which runs every check again.
            endRidePending = true;
            getGeoblocks();
        } else {
            if (AppLocationService.getInstance().getLastLocation() == null) {
                Toast.makeText(getContext(), R.string.turn_on_location, Toast.LENGTH_LONG).show();
                return;
            }

            if (speed > 2) {
                Toast.makeText(getContext(), R.string.stop_movement_to_end, Toast.LENGTH_LONG).show();
                return;
            }

            boolean isInsideGeoblock = checkIfInsideGeoblock();

            if (isInsideGeoblock) {
                proceedAndEndRide();
            } else {
                displayOutsideGeoblockPopup();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the place search result; a cancelled search carries no data and is dropped.
        // Without a current location, the result is dropped. The route uses getDirectionsUrl, not
        // the walking variant routeToGeoblock uses.
        if (requestCode == placesRequestCode && resultCode == android.app.Activity.RESULT_OK) {
            Place place = PlaceAutocomplete.getPlace(getContext(), data);

            if (place != null) {
                if (currentLocation == null) {
                    return;
                }

                // Redraws the drop zones after the clear, as routeToGeoblock does, so that
                // geoblockMarkers refer to polygons on the map.
                map.clear();
                setGeoblocksOnMap();

                LatLng destination = place.getLatLng();

                // The chosen place's name replaces the prompt text in the directions field.
                needDirections.setText(place.getName());

                // TODO: FIX DUPLICATE CODE
                RouteLoadTask loadTask = new RouteLoadTask();

                String directionsUrl = getDirectionsUrl(currentLocation.getLatitude(), currentLocation.getLongitude(), destination.latitude, destination.longitude);
                loadTask.execute(map, directionsUrl, new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), new LatLng(destination.latitude, destination.longitude));
                CameraUpdate bounds = CameraUpdateFactory.newLatLngBounds(getLatLngBoundsAroundLocations(true, destination, new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())), 0);
                map.animateCamera(bounds);
            }
        }
    }

    /**
     * Returns false so the same tap still reaches the myLocation click handler.
     */
    @OnTouch(R.id.my_location)
    public boolean onButtonTouch(LinearLayout button, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setLayoutElevation(myLocationButton,true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setLayoutElevation(myLocationButton,false);
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.e("Rental in Progress","On Create");
        // Order matters here: views are injected before anything touches them, the rental and lock
        // are resolved before code that reads currentLock, and the timer starts last, once
        // currentLock and startMillis are set.
        View view = inflater.inflate(R.layout.activity_rental_in_progress, container, false);

        ButterKnife.inject(this, view);
        setCustomizedColors();
        TypefaceHelper.setLightFontOnViews(getContext(),btnPauseRide,btnEndRide1);
        // The root view takes focus so that its key listener sees Back. Back first hides a
        // showcase, then collapses an expanded panel, and otherwise falls through to the activity.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (showcase != null && showcase.isShowing()) {
                            showcase.hide();
                            return true;
                        }

                        if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            return true;
                        }
                    }

                    return false;
                }

                return false;
            }
        });


        currentLocation = AppLocationService.getInstance().getLastLocation();

        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map callback may arrive after this method returns. outsideGeoblockPopup is false
        // here, so onMapReady treats the map as the main map.
        mapFragment.getMapAsync(this);

        // rental and currentLock must resolve here because later code dereferences both.
        // currentLock is the lock whose number matches the connection service's lockNumber.
        rental = DataObjectsController.getInstance().getRentalData();

        for (Lock l : rental.locks) {
            if (l.lock_number.equals(LockConnectionService.getInstance().lockNumber)) {
                currentLock = l;
            }
        }

        // After a fresh start no renting screen has set lockNumber: the bike last rented here
        // while it is still one of the rental's, else the rental's first bike.
        if (currentLock == null) {
            String lastRented = PreferenceStore.loadBikePin();
            // rental.locks must not be empty here; the first lock is the default when the stored
            // pin matches none.
            currentLock = rental.locks.get(0);
            for (Lock l : rental.locks) {
                if (l.lock_number.equals(lastRented)) {
                    currentLock = l;
                }
            }
            LockConnectionService.getInstance().lockNumber = currentLock.lock_number;
            LockConnectionService.getInstance().lockAddress = currentLock.lock_mac_address;
        }


        paymentsEnabled = PreferenceStore.loadMerchantDetails().payments;

        // With payments off, the fare card is swapped for the CO2 card, and timerRunnable skips
        // writing the fare.
        if (!paymentsEnabled) {
            fareBlock.setVisibility(View.GONE);
            co2Block.setVisibility(View.VISIBLE);
        }

        if (!PreferenceStore.loadMerchantDetails().multiple_bikes) {
            selectBikeDropdown.setVisibility(View.GONE);
        }

        // Reservations hide both end buttons, show time remaining instead of elapsed time, and
        // start polling for the server-side end right away.
        if (currentLock.advance_reservation) {
            btnEndRide2.setVisibility(View.GONE);
            btnEndRide1.setVisibility(View.GONE);

            timeElapsedLabel2.setText(R.string.time_remaining);

            handler.post(reservationEndPoller);
        }

        metricUnits = PreferenceStore.isMetric();

        // Imperial mode sets the unit labels and zero placeholders here; the location callback
        // converts the later values.
        if (!metricUnits) {
            speedUnit = "mph";
            distanceUnit = "mi";
            currentDistance.setText("0.0 mi");
            co2.setText("0.0 lb");
        }

        tv_speedUnit.setText(speedUnit);

        // The merchant's currency code must be a valid ISO 4217 code, because Currency.getInstance
        // throws on unknown codes.
        Currency currency = Currency.getInstance(PreferenceStore.loadMerchantDetails().currency);
        currencySymbol = currency.getSymbol();
        currencySymbol = currencySymbol.replaceAll("\\w","");

        totalFare = rental.totalFareFormatted;
        getGeoCoordinates(rental.rentalId);
        // Reset the stored geo points when they belong to another rental

        GeoAdd v =  PreferenceStore.loadGeoAdds();
        // Stored points left over from another rental are discarded. An unset rental_id is simply
        // adopted, and the record is then saved under this rental.
        if( v.rental_id != null && ! v.rental_id.equals(rental.rentalId)){
                v.clearGeoAdd();
        }
        v.rental_id = rental.rentalId;
        PreferenceStore.saveGeoAdd(v);

        onRideReady();

        startMillis = (rental.startDate != null) ? rental.startDate.getTime() : 0;

        createdAt = Calendar.getInstance().getTime();

        // The first tick runs on the next message loop, and each tick posts the next one a second
        // later.
        timerHandler.post(timerRunnable);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);

        // Removing both runnables stops them from running against a fragment whose views reset has
        // just nulled.
        handler.removeCallbacks(reservationEndPoller);
        stopTimer();
    }

    @OnTouch(R.id.help_box)
    public boolean onHelpTouch(LinearLayout button, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setLayoutElevation(helpButton,true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setLayoutElevation(helpButton,false);
        }

        return false;
    }

    @OnTouch(R.id.selected_bike)
    public boolean onInfoCardTouch(LinearLayout button, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setLayoutElevation(selectedBike,true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setLayoutElevation(selectedBike,false);
        }

        return false;
    }

    @Override
    public void onMapReady(GoogleMap m) {
        // In popup mode, the map belongs to the dialog. Geoblocks drawn there and the closest
        // point are taken from that map's own polygons.
        if (outsideGeoblockPopup) {
            this.dialogMap = m;

            if (checkLocationPermission()) {
                dialogMap.setMyLocationEnabled(true);
            }

            setGeoblocksOnMap();

            // The closest point uses AppLocationService's last location, while the camera uses
            // currentLocation; either can be absent independently.
            final LatLng closestGeoblockPoint = getClosestGeoblockPoint();

            if(currentLocation == null) return;
            final LatLng myLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            if (closestGeoblockPoint != null) {
                // newLatLngBounds with padding alone needs a laid-out map, so the camera move
                // waits for the map-loaded callback.
                dialogMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        CameraUpdate bounds = CameraUpdateFactory.newLatLngBounds(getLatLngBoundsAroundLocations(false, myLocation, closestGeoblockPoint), 0);
                        dialogMap.moveCamera(bounds);
                    }
                });
            }

            return;
        }

        map = m;
        // Clearing and later calling getGeoblocks means the polygons are always drawn fresh on
        // this map.
        map.clear();

        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);


                Location l = AppLocationService.getInstance().getLastLocation();

                // Looks up a view through the map fragment's view tree by fixed numeric ids and
                // hides it; the fallback branch below clicks that same view. A null anywhere in
                // this chain throws and is caught below, which skips the camera move.
                myLocationView = ((View) mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                myLocationView.setVisibility(View.INVISIBLE);

                if (l != null) {
                    locationIsLive = true;
                    currentLatLng = new LatLng(l.getLatitude(), l.getLongitude());

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15.0f));

                } else {
                    // Without a fix, the camera starts at the merchant's stored coordinates, and
                    // locationIsLive records the fallback.
                    double latitude = PreferenceStore.loadMerchantDetails().latitude;
                    double longitude = PreferenceStore.loadMerchantDetails().longitude;
                    currentLatLng = new LatLng(latitude, longitude);
                    locationIsLive = false;

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15.0f));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myLocationView.performClick();
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        getGeoblocks();
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect and disconnect are paired with onStart and onStop, and run only when a client
        // has been set.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        super.onStop();
    }

    @OnTouch(R.id.take_to_geoblock)
    public boolean onTakeToGeoblock(LinearLayout button, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The alpha change gives pressed feedback. Returning false lets the click handler
                // run on release.
                button.setAlpha(0.8f);
                break;
            case MotionEvent.ACTION_UP:
                button.setAlpha(1.0f);
                break;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // The isPaused argument is overwritten right away, because refreshRideState derives
            // isPaused from the lock's rental_bitmask.
            isPaused = getArguments().getBoolean("isPaused",false);

            refreshRideState();
        }

        AppLocationService.getInstance().setLocationCallback(new AppLocationService.LocationCallback() {
            @Override
            public void OnLocationChangedCallback(Location location, double newSpeed, double distanceChange, double deltaTime) {

                // Location updates can arrive after the fragment is detached; they are ignored
                // once there is no context.
                if(getContext() == null)
                    return;
                currentLocation = location;
                distanceMeters += distanceChange;
                speed = newSpeed;

                // Worked values for 5000 m: calories are 5000 × 0.029 = 145, the distance shows
                // "5.0 km", and imperial shows 5000 / 1.6 / 1000 = 3.125, displayed as "3.1 mi".
                caloriesBurned = distanceMeters * 0.029;
                double dispDistance = distanceMeters / 1000;

                if (!metricUnits) {
                    // Only the displayed speed is converted; the speed field keeps the raw value
                    // that the pause and end checks compare against 2.
                    newSpeed = newSpeed / 1.6;
                    dispDistance = (distanceMeters / 1.6) / 1000;
                }

                double co2Grams = distanceMeters * 0.13;

                // CO2 is estimated at 0.13 g per metre. For example, 5000 m gives 650 g, shown as
                // "650 g", and 10000 m gives 1300 g, shown as "1.3 kg", or "2.9 lb" in imperial
                // (1300 / 454).
                String dispCO2 = (co2Grams > 1000)  ? String.format("%.1f",co2Grams / 1000.0) + " kg" : String.format("%.0f",co2Grams) + " g";
                if (!metricUnits) {
                    dispCO2 = String.format("%.1f",co2Grams / 454.0) + " lb";
                }

                // These views are null after ButterKnife.reset, and the stats are then kept
                // without being displayed.
                if (currentSpeed != null && currentDistance != null && calories != null) {
                    currentSpeed.setText(String.format("%.0f",newSpeed));
                    currentDistance.setText(String.format("%.1f",dispDistance) + " " + distanceUnit);
                    calories.setText(String.format("%.0f",caloriesBurned));
                    co2.setText(dispCO2);
                }

                int totalGeos = PreferenceStore.loadGeoAdds().coordinates.size();

                // Uploads when the stored count reaches exactly 10, 20, 30 and so on. A successful
                // upload clears the store, so counting starts again from 0.
                if (totalGeos >= 10 && totalGeos%10 == 0) {
                    callGeoAddApi();
                }

                updateTakeToGeoblockButton();
            }
        });

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (showcase != null && showcase.isShowing()) {
                    showcase.hide();
                }

                // An offset of 1 means fully expanded, where the swipe button is hidden and the
                // chevron points down; an offset of 0 means collapsed, and the chevron points up.
                if (slideOffset == 1) {
                    takeToGeoblock.setVisibility(View.INVISIBLE);
                    swipeArrow.setBackgroundResource(R.drawable.cheveron_down);
                } else {
                    takeToGeoblock.setVisibility(View.VISIBLE);
                }

                if (slideOffset == 0.0f) {
                    swipeArrow.setBackgroundResource(R.drawable.cheveron_up);
                }

                // The swipe button and its text fade out as the panel opens, and the paused
                // overlay fades in by the same offset.
                takeToGeoblock.setAlpha(1.0f - slideOffset);
                swipeText.setAlpha(1.0f - slideOffset);

                if (isPaused) {
                    pausedScreen.setAlpha(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // Expansion is the trigger for the walkthrough's pause step, which needs the
                    // panel open.
                    showNextShowcase();
                }
            }
        });
    }

    public void openGoogleForDirections() {
        try {
            if (currentLocation == null) return;

            // The search is biased to a box of one degree in each direction around the current
            // location. The result comes back through onActivityResult under placesRequestCode.
            LatLngBounds boundary = new LatLngBounds(new LatLng(currentLocation.getLatitude() - 1, currentLocation.getLongitude() - 1),new LatLng(currentLocation.getLatitude() + 1, currentLocation.getLongitude() + 1));

            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).setBoundsBias(boundary).build(HomeScreenActivity.instance);
            startActivityForResult(intent, placesRequestCode);
        } catch (GooglePlayServicesRepairableException e) {

        } catch (GooglePlayServicesNotAvailableException e) {

        }
    }

    // Helpers

    String calculateTotalFare() {
        // Sums calculateFare over every lock in the rental, ended ones included, and treats any
        // fare string that does not parse as 0. For example, "2.00" and "4.0" with 2 decimal
        // places give "6.00".
        double total = 0;

        for (Lock l : rental.locks) {
            String fare = calculateFare(l);

            try {
                total += Double.parseDouble(fare);
            } catch(Exception e) {

            }
        }

        // The merchant's numDecimalPlaces is inserted into the format pattern, for example "%.2f".
        String dispFare = String.format("%." + PreferenceStore.loadMerchantDetails().numDecimalPlaces + "f", total);

        return dispFare;
    }

    public void proceedAndEndRide() {
        callGeoAddApi();

        // The lock, not this screen, performs the end. The pending action tells the restarted
        // HomeScreenActivity what to do on fragment 7.
        LockConnectionService.getInstance().pendingAction = LockConnectionService.LockAction.LOCK_AND_END;

        Intent i = new Intent(getContext(), HomeScreenActivity.class);
        i.putExtra("fragment",7);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    Dialog showRideEndedDialog() {
        // Full-screen, transparent, non-cancelable confirmation dialog. advanceReservationEndRide
        // shows it just before restarting the activity.
        Dialog successDialog = new Dialog(HomeScreenActivity.instance, R.style.DialogTheme);
        successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        successDialog.setContentView(R.layout.white_screen_dialog);
        successDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        successDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        successDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        successDialog.setCancelable(false);

        ((LinearLayout) successDialog.findViewById(R.id.success_dialog)).setVisibility(View.VISIBLE);
        ((TextView) successDialog.findViewById(R.id.success_text)).setText(R.string.ride_ended);

        successDialog.show();

        return successDialog;
    }

    public Runnable                        timerRunnable       = new Runnable() {
        @Override
        public void run() {
            // For a reservation, an end time not after now marks the rental due, and elapsedMillis
            // keeps its last value. Otherwise elapsedMillis is the time remaining.
            Date now = Calendar.getInstance().getTime();
            long nowMs = now.getTime();

            boolean isDue = false;

            if (currentLock.advance_reservation) {
                if (!currentLock.advance_reservation_end.after(Calendar.getInstance().getTime())) {
                    isDue = true;
                } else {
                    elapsedMillis = currentLock.advance_reservation_end.getTime() - nowMs;
                }
            } else {
                elapsedMillis = (nowMs - startMillis);
            }

            // For example, 3,725,000 ms gives 3725 s, which is 62 minutes, split into 1 h and 2 m
            // and shown as "1h 2m". Under an hour, only the minutes and the translated "min"
            // suffix are shown.
            int diffInSec = (int) (elapsedMillis / 1000);

            int elapsedMinutes = diffInSec / 60;
            int elapsedHours = elapsedMinutes / 60;
            elapsedMinutes = elapsedMinutes % 60;


            // The fare is recomputed every tick, because open locks are priced up to the current
            // time.
            totalFare = calculateTotalFare();

            if (timeElapsed != null) {
                if (isDue) {
                    timeElapsed.setText(R.string.rental_due);
                } else {
                    timeElapsed.setText((elapsedHours >= 1) ? elapsedHours + "h " + elapsedMinutes + "m" : elapsedMinutes + __.translate(R.string.min));
                }
            }

            if (fare != null && paymentsEnabled) {
                fare.setText(currencySymbol + totalFare);
            }

            // The runnable reposts itself unconditionally, so it keeps running until stopTimer
            // removes it.
            timerHandler.postDelayed(this, 1000);
        }
    };

    void onRideReady() {

    }

    public void setCustomizedColors() {
        // Requires injected views, which is why onCreateView calls this right after
        // ButterKnife.inject.
        MerchantTheme.applySecondaryTextColor(timeElapsed);
        MerchantTheme.applySecondaryTextColor(currentSpeed);
        MerchantTheme.applySecondaryTextColor(co2);
        MerchantTheme.applySecondaryTextColor(calories);
        MerchantTheme.applySecondaryTextColor(fare);
        MerchantTheme.applySecondaryTextColor(currentDistance);

        MerchantTheme.applyPrimaryButtonColor(btnPauseRide);

        MerchantTheme.applySecondaryButtonColor(btnEndRide1);
        MerchantTheme.applySecondaryButtonColor(btnEndRide2);
        MerchantTheme.applyPrimaryButtonColor(btnContinueRide);

        MerchantTheme.applySecondaryBackground(takeToGeoblock);
    }

    /**
     * Rebuilds geoblockMarkers from the cached geoblocks, then refreshes the swipe button and
     * retries a deferred end-ride request. This is the point where loaded geoblocks become usable
     * for the inside check and the closest-point search.
     */
    public void setGeoblocksOnMap() {
        if(DataObjectsController.getInstance() == null) {
            DataObjectsController.init(getContext());
        }

        geoblockMarkers.clear();

        List<Geoblock> geoblocks = DataObjectsController.getInstance().geoblocks;

        for (int i = 0; i < DataObjectsController.getInstance().geoblocks.size(); i++) {
            Geoblock geoblock = geoblocks.get(i);

            String geoblockColor = MerchantTheme.getSecondaryColorHex();
            // Color.parseColor reads "#AARRGGBB", so the merchant hex must have six digits. The
            // prefixes add an alpha byte, making the outline more opaque than the fill.
            PolygonOptions polygon = new PolygonOptions().strokeColor(Color.parseColor("#B9" + geoblockColor)).fillColor(Color.parseColor("#35" + geoblockColor));

            for (int x = 0; x < geoblock.coordinates.size(); x++) {
                polygon.add(new LatLng(geoblock.coordinates.get(x).latitude,geoblock.coordinates.get(x).longitude));
            }

            if (outsideGeoblockPopup) {
                // In popup mode with no dialog map yet, nothing is drawn, and geoblockMarkers
                // stays empty.
                if (dialogMap == null) continue;
                geoblockMarkers.add(dialogMap.addPolygon(polygon));
            } else {
                geoblockMarkers.add(map.addPolygon(polygon));
            }
        }

        // The button is updated from the fresh polygons, which also counts as one more inside or
        // outside check.
        updateTakeToGeoblockButton();

        if (endRidePending) {
            endRidePending = false;
            // The flag is cleared before retrying, so that the retry can set it again without
            // looping.
            tryEndRide();
        }
    }
}
