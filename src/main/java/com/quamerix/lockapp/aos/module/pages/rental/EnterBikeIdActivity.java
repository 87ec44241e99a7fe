/*
 * Lets the user type a four-character bike ID and start a rental for that bike. Keystrokes go into
 * one hidden EditText. The TextWatcher and key callbacks copy each character into four visible
 * boxes and handle delete. On Done, the code either opens a fare panel whose rates are fetched
 * from the server first, or starts the rental at once. Starting the rental shows a blocking
 * progress dialog and calls RentalService. On success it finds the matching lock, hands its
 * address and an unlock-and-start action to LockConnectionService, and restarts HomeScreenActivity
 * on a cleared task.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceManager;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.dataobjects.UserSubscription;
import com.quamerix.lockapp.aos.module.helpers.FeedbackDialogs;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

import java.util.Currency;

import retrofit2.Response;

public class EnterBikeIdActivity extends CoreActivity implements TextWatcher,View.OnFocusChangeListener,View.OnKeyListener {



    /**
     * The four visible boxes only display characters. Focus is always moved to pinEntryHidden,
     * which holds the real text.
     */
    @InjectView(R.id.pin_entry1)
    EditText pinEntry1;
    @InjectView(R.id.pin_entry2)
    EditText pinEntry2;
    @InjectView(R.id.pin_entry3)
    EditText pinEntry3;
    @InjectView(R.id.pin_entry4)
    EditText pinEntry4;
    @InjectView(R.id.pin_entry_hidden)
    EditText pinEntryHidden;
    @InjectView(R.id.btn_done)
    Button btnDone;

    @InjectView(R.id.bike_background_color)
    LinearLayout bikeBackgroundColor;

    @InjectView(R.id.fare_confirmation)
    LinearLayout fareConfirmation;

    @InjectView(R.id.initial_duration)
    TextView initialDuration;
    @InjectView(R.id.initial_cost)
    TextView initialCost;
    @InjectView(R.id.subsequent_cost)
    TextView subsequentCost;
    @InjectView(R.id.subsequent_duration)
    TextView subsequentDuration;
    @InjectView(R.id.additional_fare)
    TextView additionalFare;
    @InjectView(R.id.payment_lock_number)
    TextView paymentLockNumber;
    @InjectView(R.id.start_rental)
    Button startRental;
    @InjectView(R.id.transparent)
    ImageView transparent;
    
    /**
     * This is the optional pre-filled ID taken from the "bikePin" intent extra. It stays null when
     * the activity is opened without extras.
     */
    String bikePin;

    /**
     * The activity itself is the text watcher on the hidden field, so every edit is copied into
     * the boxes. Each visible box redirects its focus to the hidden field.
     */
    private void setupFocusListeners() {

        pinEntryHidden.addTextChangedListener(this);
        pinEntry1.setOnFocusChangeListener(this);
        pinEntry2.setOnFocusChangeListener(this);
        pinEntry3.setOnFocusChangeListener(this);
        pinEntry4.setOnFocusChangeListener(this);

    }

    /**
     * Passing null does nothing. The view is made focusable in touch mode as well, because
     * requestFocus on a touch device only succeeds if that flag is set.
     */
    public static void setFocus(final EditText et){
        if(et == null)
            return;
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
    }

    /**
     * Done is disabled before any branch so that a second submit cannot start a second request. It
     * is enabled again by the rate callback or by a failed rental.
     */
    @OnClick(R.id.btn_done)
    void onDone(){
        hideSoftKeyboard(pinEntry4);
        if(validateInputDetails(pinEntry1, pinEntry2, pinEntry3, pinEntry4)){

            btnDone.setClickable(false);
            // The nested concat gives the same result as appending the boxes in order, e.g.
            // "1","2","3","4" becomes "1234".
            final String bikeId = pinEntry1.getText().toString()
                    .concat(pinEntry2.getText().toString()
                    .concat(pinEntry3.getText().toString()
                    .concat(pinEntry4.getText().toString())));

            Rental rental = DataObjectsController.getInstance().getRentalData();

            // The fare panel is shown only if rental data exists, merchant payments are on, and
            // either there are no active locks or the first lock is an advance reservation.
            // Because of short-circuiting, locks.get(0) is read only when numActiveLocks is at
            // least 1. With no rental data, the rental starts directly.
            if (rental != null && ((rental.numActiveLocks < 1 || rental.locks.get(0).advance_reservation)) && PreferenceStore.loadMerchantDetails().payments){

                showFareConfirmation(bikeId);

            } else {

                startRentalSession(bikeId);

            }
        }else{
            Toast.makeText(getApplicationContext(), R.string.enter_bike_number, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This asks for confirmation before a bike is added to a group rental. Cancel has no listener,
     * so it only closes the dialog.
     */
    void showAddBikeDialog(final String bikeId){

        new AlertDialog.Builder(this)
                .setTitle("You're about to add another bike to your rental.")
                .setMessage("The rate of this new bike would apply to each of the bikes in this " +
                        "group rental, including your current bike.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Start Rental", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRentalSession(bikeId);
                    }
                })
                .show();

    }

    /**
     * The panel, its bike label and the overlay appear right away. The cost and duration views
     * stay invisible, as set by hideFareConfirmation, until the rate request succeeds.
     */
    void showFareConfirmation(final String bikeId){

        paymentLockNumber.setText(__.i(R.string.bike) + " "+ bikeId);
        fareConfirmation.setVisibility(View.VISIBLE);
        fareConfirmation.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in));
        transparent.setVisibility(View.VISIBLE);


        LinkaMerchantAPIServiceImpl.lock_rates(this, bikeId, new ResponseCallback<LinkaAPIServiceResponse.lock_ratesResponse>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.makeText(EnterBikeIdActivity.this, __.i(R.string.check_internet), Toast.LENGTH_LONG).show();

                // Views are touched only while the injected button is still set.
                if(btnDone != null) {
                    btnDone.setClickable(true);
                    hideFareConfirmation();
                }
            }

            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.lock_ratesResponse> response) {

                if(btnDone == null) return;

                LinkaAPIServiceResponse errorResponse = LinkaAPIServiceManager.extractErrorFromResponse(response);

                // If the check fails and no error body can be extracted, the panel stays open with
                // the rates hidden. In every case Done is enabled again at the end.
                if (LinkaMerchantAPIServiceImpl.check(response, false, HomeScreenActivity.instance)){

                    UserSubscription userSubscription = PreferenceStore.loadUserSubscription();
                    MerchantDetails merchantDetails = PreferenceStore.loadMerchantDetails();

                    String currencySymbol = Currency.getInstance(merchantDetails.currency).getSymbol();
                    // Removing word characters strips letter prefixes from the symbol, e.g. "US$"
                    // becomes "$". A symbol made only of letters, such as "EUR", becomes empty, so
                    // only the formatted number is shown.
                    currencySymbol = currencySymbol.replaceAll("\\w", "");

                    // Subscribers see subscription rates and everyone else sees pay-as-you-go
                    // rates. In both branches a non-null formatted rate from the response wins
                    // over the merchant default. Durations always come from the merchant details.
                    if (userSubscription.subscription_active) {


                        if (response.body().data.subs_initial_rate_formatted != null) {
                            initialCost.setText(currencySymbol + response.body().data.subs_initial_rate_formatted);
                        } else {
                            initialCost.setText(currencySymbol + merchantDetails.subs_initial_rate_formatted);
                        }

                        if (response.body().data.subs_rate_formatted != null){
                            subsequentCost.setText(currencySymbol + response.body().data.subs_rate_formatted);
                        } else {
                            subsequentCost.setText(currencySymbol + merchantDetails.subs_rate_formatted);
                        }

                        initialDuration.setText(__.i(R.string.first) + merchantDetails.subs_initial_duration + __.i(R.string.minutes));
                        subsequentDuration.setText("/ " + merchantDetails.subs_duration + " " + __.i(R.string.min));


                    } else {

                        if (response.body().data.payg_initial_rate_formatted != null) {

                            initialCost.setText(currencySymbol + response.body().data.payg_initial_rate_formatted);

                        } else {

                            initialCost.setText(currencySymbol + merchantDetails.payg_initial_rate_formatted);

                        }

                        if (response.body().data.payg_rate_formatted != null){
                            subsequentCost.setText(currencySymbol + response.body().data.payg_rate_formatted);
                        } else {
                            subsequentCost.setText(currencySymbol + merchantDetails.payg_rate_formatted);
                        }


                        initialDuration.setText(__.i(R.string.first) + merchantDetails.payg_initial_duration + __.i(R.string.minutes));
                        subsequentDuration.setText(" / " + merchantDetails.payg_duration + __.i(R.string.min));

                    }

                    subsequentCost.setVisibility(View.VISIBLE);
                    initialCost.setVisibility(View.VISIBLE);
                    initialDuration.setVisibility(View.VISIBLE);
                    subsequentDuration.setVisibility(View.VISIBLE);
                    additionalFare.setVisibility(View.VISIBLE);

                } else if (errorResponse != null){

                    String errorMessage = errorResponse.message;

                    FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, errorMessage , 3000, null);

                    hideFareConfirmation();

                }
                btnDone.setClickable(true);
            }
        });

    }

    /**
     * The panel is closed first. With exactly one active lock that is an advance reservation, the
     * user must confirm the group-rental dialog. Any other state starts the rental directly.
     */
    @OnClick(R.id.start_rental)
    void onStartRental(){

        hideFareConfirmation();
        Rental rental = DataObjectsController.getInstance().getRentalData();

        final String bikeId = pinEntry1.getText().toString()
                .concat(pinEntry2.getText().toString()
                .concat(pinEntry3.getText().toString()
                .concat(pinEntry4.getText().toString())));

        if (rental.numActiveLocks == 1 && rental.locks.get(0).advance_reservation) {

            showAddBikeDialog(bikeId);

        } else {

            startRentalSession(bikeId);

        }

    }

    /**
     * A full-screen, transparent dialog that cannot be cancelled, hosted on
     * HomeScreenActivity.instance, blocks input while the request runs. The ID is recorded in
     * LockConnectionService and in preferences before the request is sent.
     */
    void startRentalSession(final String bikeId) {

        final Dialog dialog = new Dialog(HomeScreenActivity.instance, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.white_screen_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.setCancelable(false);

        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.screen_progress_bar);
        MerchantTheme.applyPrimaryProgressTint(progressBar);

        dialog.show();

        LockConnectionService.getInstance().lockNumber = bikeId;


        PreferenceStore.saveBikePin(bikeId);

        RentalService.getRunningInstance();
        RentalService.startRentalWithPin(EnterBikeIdActivity.this, bikeId, RentalService.RentalAction.START.ordinal(), new RentalService.RentalCallback() {
            @Override
            public void callback(boolean success, String message, Rental rental) {

                // On failure, Done is enabled again and the error area inside the progress dialog
                // shows the message. The dialog then closes after 2000 ms, and the user stays on
                // this screen.
                if (!success) {

                    btnDone.setClickable(true);

                    if (dialog != null) {

                        LinearLayout errorDialog = (LinearLayout) dialog.findViewById(R.id.error_dialog_x);
                        TextView errorText = (TextView) dialog.findViewById(R.id.rental_error_text);

                        errorDialog.setVisibility(View.VISIBLE);

                        errorText.setText(message);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                dialog.dismiss();

                            }
                        }, 2000);
                    }

                    return;
                }

                // The server has accepted the rental, so the stored reservation is cleared and the
                // returned rental becomes the shared rental data.
                PreferenceStore.clearReservedLock();

                DataObjectsController.getInstance().setRentalData(rental);

                Lock lock = null;

                // Finds the lock whose lock_number exactly equals the typed id (case-sensitive).
                // If none matches, a toast is shown and the screen is given back.
                for (Lock l : rental.locks) {
                    if (l.lock_number.equals(bikeId)) {

                        lock = l;

                        break;
                    }
                }

                if (lock == null) {
                    Toast.makeText(EnterBikeIdActivity.this,"Please contact LINKA support",Toast.LENGTH_LONG).show();
                    btnDone.setClickable(true);
                    dialog.dismiss();
                    return;
                }

                // These values tell the lock connection which device to reach and that it should
                // unlock and start once connected.
                LockConnectionService.getInstance().lockAddress = lock.lock_mac_address;
                LockConnectionService.getInstance().pendingAction = LockConnectionService.LockAction.UNLOCK_AND_START;
                PreferenceStore.saveCurrentState("Starting");
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                // Together these flags replace the whole task, so HomeScreenActivity becomes its
                // only activity. The extras ask it to open fragment 7 and record that the rental
                // did not come from a QR code.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("fragment", 7);
                intent.putExtra("rentedViaQrCode", false);
                // The dialog belongs to the old HomeScreenActivity instance, so it is dismissed
                // before that task is cleared and this activity finishes.
                dialog.dismiss();
                startActivity(intent);
                finish();
            }
        });
    }


    @OnClick(R.id.transparent)
    void onTransperent(){
        hideFareConfirmation();
    }


    /**
     * The rate views are made INVISIBLE rather than GONE, so they keep their space but stay hidden
     * the next time the panel opens, until new rates arrive. The panel is set to GONE before its
     * slide-out animation runs.
     */
    void hideFareConfirmation(){
        subsequentCost.setVisibility(View.INVISIBLE);
        initialCost.setVisibility(View.INVISIBLE);
        initialDuration.setVisibility(View.INVISIBLE);
        subsequentDuration.setVisibility(View.INVISIBLE);
        additionalFare.setVisibility(View.INVISIBLE);

        fareConfirmation.setVisibility(View.GONE);
        fareConfirmation.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out));

        transparent.setVisibility(View.GONE);
    }

    /**
     * While the overlay is showing, Back only closes the fare panel. Otherwise it leaves through
     * closeActivity.
     */
    @Override
    public void onBackPressed() {
        if(transparent != null && fareConfirmation!= null && transparent.getVisibility()!= View.GONE){
            hideFareConfirmation();
        }else {
            closeActivity();
        }
    }

    /**
     * The order matters: views are injected before any field is used, and the listeners are
     * attached before the pre-filled ID is fed in, so the text watcher copies it into the boxes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_bike_id);

        ButterKnife.inject(this);

        MerchantTheme.applySecondaryBackground(bikeBackgroundColor);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        MerchantTheme.applySecondaryTextColor(toolbarTitle);
        MerchantTheme.applySecondaryButtonColor(startRental);

        if (getIntent().getExtras() != null) {
            bikePin = getIntent().getExtras().getString("bikePin", null);
            LogHelper.e("Bike Pin...", bikePin);
        }

        addToolbarView();

        showKeyBoard();

        setupFocusListeners();


        if(bikePin != null) {
            // Feed the pin in one digit at a time so every entry box gets filled
            pinEntryHidden.setText(bikePin.substring(0, 1), TextView.BufferType.EDITABLE);
            // Each setText replaces the whole text. onTextChanged therefore sees lengths 1, 2, 3
            // and 4 in turn and fills boxes 1 to 4, e.g. "5821" becomes 5, 8, 2, 1. bikePin must
            // have at least four characters, or substring throws. Any characters past the fourth
            // are ignored.
            pinEntryHidden.setText(bikePin.substring(0, 2), TextView.BufferType.EDITABLE);
            pinEntryHidden.setText(bikePin.substring(0, 3), TextView.BufferType.EDITABLE);
            pinEntryHidden.setText(bikePin.substring(0, 4), TextView.BufferType.EDITABLE);
            setFocus(pinEntryHidden);
            showSoftKeyboard(pinEntryHidden);
        }
        TypefaceHelper.setLightFontOnViews(getApplicationContext(),btnDone);
        TypefaceHelper.setLightFontOnSharedViews(getApplicationContext(),pinEntry1,pinEntry2,pinEntry3,pinEntry4);

        // If the device has a Bluetooth adapter that is off, the system is asked to turn it on,
        // using request code 1.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && ! bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        // This makes the screen start with the fare panel and overlay hidden.
        hideFareConfirmation();


    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    /**
     * Only the box for the newest character is written, and the boxes after it are cleared. For
     * example, going from "7" to "73" sets box 2 to "3" and clears boxes 3 and 4. At length 3 the
     * Done background turns grey. At length 4 it takes the merchant's primary colour and the
     * keyboard closes. Lengths above 4 change nothing. The cast assumes Done's background is a
     * GradientDrawable.
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        if(s.length() == 0){
            pinEntry1.setText("");
        }else if(s.length() == 1){
            pinEntry1.setText(""+s.charAt(0));
            pinEntry2.setText("");
            pinEntry3.setText("");
            pinEntry4.setText("");
        }else if(s.length() == 2){
            pinEntry2.setText(""+s.charAt(1));
            pinEntry3.setText("");
            pinEntry4.setText("");
        }else if(s.length() == 3){
            pinEntry3.setText(""+s.charAt(2));
            pinEntry4.setText("");
            GradientDrawable shape =  (GradientDrawable) btnDone.getBackground();
            shape.setColor(Color.parseColor("#ACB3BB"));
        }else if(s.length() == 4){
            pinEntry4.setText(""+s.charAt(3));
            hideSoftKeyboard(pinEntry4);
            MerchantTheme.applyPrimaryButtonColor(btnDone);

        }

    }

    @Override
    public void afterTextChanged(final Editable s) {

    }

    /**
     * Whichever box is tapped, focus moves to the hidden field and the keyboard opens, so all
     * typing goes through that one field.
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {

        switch (v.getId()){
            case R.id.pin_entry1:
                if(hasFocus) {
                    setFocus(pinEntryHidden);
                    showSoftKeyboard(pinEntryHidden);
                }
                break;
            case R.id.pin_entry2:
                if(hasFocus) {
                    setFocus(pinEntryHidden);
                    showSoftKeyboard(pinEntryHidden);
                }
                break;
            case R.id.pin_entry3:
                if(hasFocus) {
                    setFocus(pinEntryHidden);
                    showSoftKeyboard(pinEntryHidden);
                }
                break;
            case R.id.pin_entry4:
                if(hasFocus) {
                    setFocus(pinEntryHidden);
                    showSoftKeyboard(pinEntryHidden);
                }
                break;
        }
    }

    /**
     * On a delete key-down in the hidden field, the box at the current length is cleared and the
     * last character is removed. Returning true consumes the key, so the field does not delete a
     * second character. For example, "123" clears box 3 and leaves "12", and the watcher then
     * rewrites box 2. Other keys return false.
     */
    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.pin_entry_hidden:
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        if(pinEntryHidden.getText().length() == 4 ){
                            pinEntry4.setText("");
                        }else if(pinEntryHidden.getText().length() == 3){
                            pinEntry3.setText("");
                        }else if(pinEntryHidden.getText().length() == 2){
                            pinEntry2.setText("");
                        }else if(pinEntryHidden.getText().length() == 1){
                            pinEntry1.setText("");
                        }
                        if(pinEntryHidden.length()>0)
                            pinEntryHidden.setText(pinEntryHidden.getText().subSequence(0,pinEntryHidden.length()-1));

                        return true;
                    }
                    break;
            }
        }
        return false;
    }
}
