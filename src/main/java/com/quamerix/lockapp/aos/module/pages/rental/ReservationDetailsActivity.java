/*
 * Shows a reservation saved on the device and lets the user turn it into a running rental.
 * onCreate sets the layout, injects the views and applies the merchant theme, then loads the
 * currency symbol and the reserved lock before binding them, because binding reads both. Pressing
 * start covers the screen with an overlay, records the lock number and sends a start request. On
 * success it stores the rental, puts the matching lock's MAC address and an unlock-and-start
 * action on LockConnectionService, and restarts the home screen in a fresh task; on failure it
 * shows the error and makes the button usable again.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

import java.text.SimpleDateFormat;
import java.util.Currency;

public class ReservationDetailsActivity extends CoreActivity {

    @InjectView(R.id.reservation_name)
    TextView reservationName;
    @InjectView(R.id.reservation_late_fee)
    TextView reservationLateFee;
    @InjectView(R.id.reservation_start_time)
    TextView reservationStartTime;
    @InjectView(R.id.reservation_end_time)
    TextView reservationEndTime;
    @InjectView(R.id.reservation_cost)
    TextView reservationCost;
    @InjectView(R.id.btn_start_reservation)
    Button btnStartReservation;
    @InjectView(R.id.reservation_background_color)
    LinearLayout bikeBackgroundColor;
    @InjectView(R.id.reservation_cost_block)
    RelativeLayout costBlock;
    @InjectView(R.id.reservation_late_fee_block)
    RelativeLayout lateFeeBlock;
    @InjectView(R.id.reserved_bike_number)
    TextView reservedBikeNumber;

    /**
     * Set in onCreate from the stored reserved lock, and read by bindReservationDetails and
     * startReservation.
     */
    Lock lock;
    /**
     * Filled by loadCurrencySymbol and placed in front of the cost and late fee amounts.
     */
    String currencySymbol;

    void loadCurrencySymbol(){
        String currencyCode = PreferenceStore.loadMerchantDetails().currency;
        // Currency.getInstance throws for a null code or one that is not an ISO 4217 code, so a
        // bad stored merchant currency stops onCreate.
        Currency currency = Currency.getInstance(currencyCode);
        // Removing every word character keeps only the sign characters. A symbol such as US$
        // becomes $, while a symbol made only of letters, such as CHF, becomes an empty string, so
        // amounts show with no prefix.
        currencySymbol = currency.getSymbol().replaceAll("\\w", "");
    }

    void bindReservationDetails() {
        reservationName.setText(lock.reservation_name);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
        reservationStartTime.setText(sdf.format(lock.advance_reservation_start));
        reservationEndTime.setText(sdf.format(lock.advance_reservation_end));

        //show cost & late fee only if valid value exists
        if (lock.reservation_cost != null && !lock.reservation_cost.isEmpty()) {
            // This is plain concatenation with no space or number formatting: the symbol $ and the
            // cost 12.50 show as $12.50.
            reservationCost.setText(currencySymbol + lock.reservation_cost);
        } else {
            costBlock.setVisibility(View.GONE);
        }

        if (lock.reservation_late_fee != null && !lock.reservation_late_fee.isEmpty()) {
            reservationLateFee.setText(currencySymbol + lock.reservation_late_fee);
        } else {
            lateFeeBlock.setVisibility(View.GONE);
        }

        reservedBikeNumber.setText(lock.lock_number);
    }

    @OnClick(R.id.btn_start_reservation)
    void startReservation(){
        // The overlay uses the static HomeScreenActivity.instance as its context, so that activity
        // must already have been created when this button is pressed.
        final Dialog loadingDialog = new Dialog(HomeScreenActivity.instance, R.style.DialogTheme);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.white_screen_dialog);
        // These window settings make the overlay fill the screen with a transparent background, no
        // dimming and a translucent status bar, so the page stays visible under the progress
        // indicator.
        loadingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The overlay cannot be cancelled while the rental request runs. The callback below
        // dismisses it on every path.
        loadingDialog.setCancelable(false);
        ProgressBar bar = (ProgressBar)loadingDialog.findViewById(R.id.screen_progress_bar);
        MerchantTheme.applyPrimaryProgressTint(bar);
        loadingDialog.show();
        // Blocks a second start request. Only a request that leads nowhere makes the button
        // clickable again.
        btnStartReservation.setClickable(false);
        // Declared final so the callback can match the returned locks against it. The same value
        // is also saved as the bike pin.
        final String lockId = lock.lock_number;
        LockConnectionService.getInstance().lockNumber = lockId;
        //save the bike pin.
        PreferenceStore.saveBikePin(lockId);
        RentalService.getRunningInstance();
        // The action is sent as the ordinal of START, so reordering the RentalAction constants
        // changes the value that is passed.
        RentalService.startRentalWithPin(this, lockId, RentalService.RentalAction.START.ordinal(), new RentalService.RentalCallback() {
            @Override
            public void callback(boolean succeeded, String errormsg, Rental rentalData) {
                // On failure the overlay stays up for 2000 ms, showing an error mark and the
                // message, before it closes. The button becomes usable again at once.
                if(!succeeded){
                    btnStartReservation.setClickable(true);
                    LinearLayout rentalErrorX = ((LinearLayout)loadingDialog.findViewById(R.id.error_dialog_x));
                    TextView rentalError = ((TextView)loadingDialog.findViewById(R.id.rental_error_text));
                    rentalErrorX.setVisibility(View.VISIBLE);
                    rentalError.setText(errormsg);
                    // A Handler created with no arguments uses the current thread's looper, so
                    // this needs the callback to arrive on a thread that has one.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            },
                            2000);
                    return;
                }

                // On success the stored reservation is cleared first, so it is gone from
                // preferences even on the no-match path below.
                PreferenceStore.clearReservedLock();
                DataObjectsController.getInstance().setRentalData(rentalData);
                Lock bike = null;
                //get the mac address of bike
                for (Lock lock : rentalData.locks) {
                    if (lock.lock_number.equals(lockId)) {
                        bike = lock;
                        break;
                    }
                }
                // Here the rental data is already stored but no bike matched, so nothing is
                // navigated to and the screen is given back.
                if (bike == null) {
                    //Show toast
                    Toast.makeText(ReservationDetailsActivity.this, "Please contact Examplelock support", Toast.LENGTH_LONG).show();
                    btnStartReservation.setClickable(true);
                    loadingDialog.dismiss();
                    return;
                }
                // The lock's MAC address and the UNLOCK_AND_START action are stored on the shared
                // LockConnectionService instance before navigating away.
                LockConnectionService.getInstance().lockAddress = bike.lock_mac_address;
                LockConnectionService.getInstance().pendingAction = LockConnectionService.LockAction.UNLOCK_AND_START;
                PreferenceStore.saveCurrentState("Starting");
                Intent springAct = new Intent(getApplicationContext(), HomeScreenActivity.class);
                // CLEAR_TASK together with NEW_TASK replaces the whole task, so Back from the home
                // screen cannot return to this page, which is finished anyway.
                springAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                springAct.putExtra("fragment", 7);
                springAct.putExtra("rentedViaQrCode", false);
                loadingDialog.dismiss();
                startActivity(springAct);
                ReservationDetailsActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_reservation_details);
        // Injection must follow setContentView, because the views are found in that layout, and
        // must come before the theming calls that use the fields.
        ButterKnife.inject(this);

        MerchantTheme.applySecondaryBackground(bikeBackgroundColor);
        MerchantTheme.applyPrimaryButtonColor(btnStartReservation);
        addToolbarView();

        //currency symbol
        loadCurrencySymbol();

        //Set typefaces
        TypefaceHelper.setLightFontOnViews(getApplicationContext(), btnStartReservation);

        //load reserved lock
        lock = PreferenceStore.loadReservedLock();

        //start binding data on views
        bindReservationDetails();

        //check if bluetooth is enabled or not
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so the prompt appears only when the
        // hardware exists but is switched off. Request code 1 identifies the reply.
        if (mAdapter != null && !mAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }
}
