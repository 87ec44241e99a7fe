/*
 * Runs the camera QR scan that starts a bike rental. onStart requests camera permission, or starts
 * the scanner at once if permission is already granted. handleResult then either opens a fare
 * panel, filled by an asynchronous lock_rates call, or starts the rental right away; the choice
 * depends on the current rental and on the merchant's payment setting. Starting a rental shows a
 * full-screen progress dialog and calls RentalService. On success it hands the lock number, MAC
 * address and an unlock-and-start action to the shared LockConnectionService, then relaunches
 * HomeScreenActivity in a fresh task. Closing the fare panel and failed starts call
 * resumeCameraPreview so that scanning continues.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.zxing.Result;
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
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.FeedbackDialogs;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.Currency;

import retrofit2.Response;

public class QrCodeScannerActivity extends CoreActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * decide when to start the camera.
     */
    static final int CAMERA_PERMISSION_REQUEST = 1;

    @InjectView(R.id.enter_bike_id) LinearLayout enterBikeId;
    @InjectView(R.id.btn_flash) ImageButton btnFlash;

    /**
     * The slide-up fare panel. The TextViews below it are filled from the lock_rates response, and
     * hideFareInfo hides them as a group.
     */
    @InjectView(R.id.fare_confirmation) LinearLayout fareConfirmation;
    @InjectView(R.id.initial_duration) TextView initialDuration;
    @InjectView(R.id.initial_cost) TextView initialCost;
    @InjectView(R.id.subsequent_cost) TextView subsequentCost;
    @InjectView(R.id.subsequent_duration) TextView subsequentDuration;
    @InjectView(R.id.additional_fare) TextView additionalFare;
    @InjectView(R.id.payment_lock_number) TextView paymentLockNumber;
    @InjectView(R.id.start_rental) Button startRental;
    @InjectView(R.id.transparent) ImageView transparent;

    /**
     * The last QR text scanned. handleResult sets it, and startRental reads it both for the
     * request and to pick the matching lock from the returned rental.
     */
    String lockNumber;

    /**
     * Created in onCreate before hideFareInfo runs there, because hideFareInfo already calls
     * resumeCameraPreview on it.
     */
    private ZXingScannerView scannerView;

    /**
     * When the permission is missing, both branches make the same request, and the camera starts
     * later in onRequestPermissionsResult. When it is already granted, the scanner is registered
     * and started here with the flash off.
     */
    private void requestCameraPermission(final String permission, final Integer requestCode){
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{ permission }, requestCode);
            }
        }else {
            scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            scannerView.startCamera();
            scannerView.setFlash(false);
        }
    }

    /**
     * Shown from onStartRental when the current rental holds exactly one advance-reservation bike.
     * Cancel closes the fare panel and resumes scanning.
     */
    void showAddBikeDialog() {
        new AlertDialog.Builder(this)
                .setTitle("You're about to add another bike to your rental.")
                .setMessage("The rate of this new bike would apply to each of the bikes in this group rental, including your current bike.")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideFareInfo();
                    }
                })
                .setPositiveButton("Start Rental", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRental();
                    }
                }).show();
    }

    /**
     * The panel and overlay appear at once, showing only the bike number. The rate texts stay
     * invisible until the response fills them; they start hidden because hideFareInfo ran in
     * onCreate or when the previous panel closed.
     */
    void loadLockRates(String lockNumber) {
        paymentLockNumber.setText(__.i(R.string.bike) + " " + lockNumber);
        fareConfirmation.setVisibility(View.VISIBLE);
        fareConfirmation.startAnimation(AnimationUtils.loadAnimation(QrCodeScannerActivity.this, R.anim.anim_bottom_in));
        transparent.setVisibility(View.VISIBLE);
        LinkaMerchantAPIServiceImpl.lock_rates(this, lockNumber, new ResponseCallback<LinkaAPIServiceResponse.lock_ratesResponse>() {

            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.lock_ratesResponse> response) {
                // A null btnFlash means the injector's reset has cleared the views, so a late
                // response is dropped instead of writing to them.
                if (btnFlash == null) return;
                LinkaAPIServiceResponse errorResponse = LinkaAPIServiceManager.extractErrorFromResponse(response);
                boolean success = LinkaMerchantAPIServiceImpl.check(response, false, HomeScreenActivity.instance);
                if (success) {
                    UserSubscription u = PreferenceStore.loadUserSubscription();
                    MerchantDetails m = PreferenceStore.loadMerchantDetails();
                    // getSymbol can include letters, as in "CA$". Removing every word character
                    // (letters, digits and underscore) turns that into "$". A symbol made only of
                    // letters would become empty.
                    String currencySymb = Currency.getInstance(m.currency).getSymbol().replaceAll("\\w", "");
                    // Subscribers see the subs_ rates and pay-as-you-go users see the payg_ rates.
                    // In each case a non-null rate from the response wins over the merchant
                    // default, while both durations always come from the merchant details.
                    if(u.subscription_active){
                        if(response.body().data.subs_initial_rate_formatted != null) initialCost.setText(currencySymb + response.body().data.subs_initial_rate_formatted);
                        else initialCost.setText(currencySymb + m.subs_initial_rate_formatted);

                        if(response.body().data.subs_rate_formatted != null) subsequentCost.setText(currencySymb + response.body().data.subs_rate_formatted);
                        else subsequentCost.setText(currencySymb + m.subs_rate_formatted);

                        // The pieces are joined with no added spaces. With a merchant
                        // subs_initial_duration of 30, the text is the first string, then 30, then
                        // the minutes string.
                        initialDuration.setText(__.i(R.string.first) + m.subs_initial_duration + __.i(R.string.minutes));
                        subsequentDuration.setText("/ " + m.subs_duration + " " + __.i(R.string.min));
                    }else{
                        if(response.body().data.payg_initial_rate_formatted != null) initialCost.setText(currencySymb + response.body().data.payg_initial_rate_formatted);
                        else initialCost.setText(currencySymb + m.payg_initial_rate_formatted);

                        if(response.body().data.payg_rate_formatted != null) subsequentCost.setText(currencySymb + response.body().data.payg_rate_formatted);
                        else subsequentCost.setText(currencySymb + m.payg_rate_formatted);
                        
                        initialDuration.setText(__.i(R.string.first) + m.payg_initial_duration + __.i(R.string.minutes));
                        subsequentDuration.setText(" / " + m.payg_duration + __.i(R.string.min));
                    }
                    // The rate texts are revealed only on success. The failure branch either
                    // closes the panel or leaves them hidden.
                    subsequentCost.setVisibility(View.VISIBLE);
                    initialCost.setVisibility(View.VISIBLE);
                    initialDuration.setVisibility(View.VISIBLE);
                    subsequentDuration.setVisibility(View.VISIBLE);
                    additionalFare.setVisibility(View.VISIBLE);
                } else {
                    // An unsuccessful response with no extractable error body shows no message and
                    // leaves the panel open with the rates still hidden.
                    if(errorResponse != null) {
                        String message = errorResponse.message;
                        FeedbackDialogs.showMessage(HomeScreenActivity.instance, message, 3000, null);
                        hideFareInfo();
                    }
                }
                // Runs after both branches, so the flash button is clickable whether or not the
                // rates loaded.
                btnFlash.setClickable(true);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On a network failure a toast is shown and the panel is closed; the close is
                // skipped only when the scanner view does not exist.
                Toast.makeText(QrCodeScannerActivity.this, __.i(R.string.check_internet), Toast.LENGTH_LONG).show();
                if(scannerView != null)
                    hideFareInfo();
            }
        });
    }

    void startRental() {

        // The dialog is attached to HomeScreenActivity.instance rather than to this activity. Its
        // layout holds the progress bar and the error views used in the callback.
        final Dialog dialog = new Dialog(HomeScreenActivity.instance, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.white_screen_dialog);
        // The dialog fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Not cancelable; the callback below dismisses it on every path.
        dialog.setCancelable(false);
        MerchantTheme.tintProgressBar((ProgressBar) dialog.findViewById(R.id.screen_progress_bar));
        dialog.show();

        // The scanned number is stored on the connection service and in preferences before the
        // request, so both hold it even if the start fails.
        LockConnectionService.getInstance().lockNumber = lockNumber;
        PreferenceStore.saveBikePin(lockNumber);

        RentalService.getRunningInstance();
        // The callback receives a success flag, an error text and the resulting Rental.
        RentalService.startRentalWithQr(QrCodeScannerActivity.this, lockNumber, RentalService.RentalAction.START.ordinal(), new RentalService.RentalCallback() {
            @Override
            public void callback(boolean success, String error, Rental rental) {
                // On failure the dialog shows the error text for 2000 ms, then scanning resumes
                // and the dialog closes. No rental state is changed.
                if(!success){
                    if(dialog != null) {
                        LinearLayout errorX = (LinearLayout) dialog.findViewById(R.id.error_dialog_x);
                        TextView errorText = (TextView) dialog.findViewById(R.id.rental_error_text);
                        errorX.setVisibility(View.VISIBLE);
                        errorText.setText(error);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                                dialog.dismiss();
                            }
                        }, 2000);
                    }
                    return;
                }
                DataObjectsController.getInstance().setRentalData(rental);
                Lock _lock = null;
                // The lock's MAC address comes from the rental entry whose lock_number equals the
                // scanned number. With no match, nothing is handed to the connection service, no
                // navigation happens, and scanning resumes.
                for(Lock lock : rental.locks)
                    if(lock.lock_number.equals(lockNumber)){
                        _lock = lock; break;
                    }

                if(_lock == null) {
                    Toast.makeText(QrCodeScannerActivity.this, "Please contact LINKA support", Toast.LENGTH_LONG).show();
                    scannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                    dialog.dismiss();
                    return;
                }

                // The action and MAC address are set on the shared service before
                // HomeScreenActivity is launched, so they are in place when that screen takes
                // over.
                LockConnectionService.getInstance().pendingAction = LockConnectionService.LockAction.UNLOCK_AND_START;
                LockConnectionService.getInstance().lockAddress = _lock.lock_mac_address;
                PreferenceStore.saveCurrentState("Starting");

                // Once a rental has started, any reserved lock saved earlier is cleared from
                // preferences.
                PreferenceStore.clearReservedLock();

                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this activity and everything else from
                // the task, so Back cannot return to the scanner. finish also ends this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("fragment", 7);
                intent.putExtra("rentedViaQrCode", true);
                dialog.dismiss();
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Opens the screen for typing a bike id by hand instead of scanning.
     */
    @OnClick(R.id.enter_bike_id) void onEnterBikeId() {
        startActivity(new Intent(this, EnterBikeIdActivity.class));
    }

    /**
     * Gives pressed feedback: alpha 0.8 on down and 1 on up; other actions leave the alpha
     * unchanged. The result is always false, so the click listener on the same view still runs.
     */
    @OnTouch(R.id.enter_bike_id) public boolean onClickIdButton(LinearLayout bg, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bg.setAlpha(0.8f); break;
            case MotionEvent.ACTION_UP:
                bg.setAlpha(1);    break;
            default:
                return false;
        }
        return false;
    }

    @OnClick(R.id.btn_flash) void onToggleFlash() {
        // The icon is chosen from the flash state read before scannerView.toggleFlash() runs.
        if(scannerView.getFlash()) {
            btnFlash.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.flash_on));
        }else{
            btnFlash.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.flash));
        }
        scannerView.toggleFlash();
    }

    /**
     * The rate texts become INVISIBLE, which keeps their layout space, while the panel and overlay
     * become GONE. The panel still plays its slide-out animation, and the camera preview restarts
     * so that closing the panel resumes scanning.
     */
    void hideFareInfo() {
        subsequentCost.setVisibility(View.INVISIBLE);
        initialCost.setVisibility(View.INVISIBLE);
        initialDuration.setVisibility(View.INVISIBLE);
        subsequentDuration.setVisibility(View.INVISIBLE);
        additionalFare.setVisibility(View.INVISIBLE);
        scannerView.resumeCameraPreview(QrCodeScannerActivity.this);
        fareConfirmation.setVisibility(View.GONE);
        fareConfirmation.startAnimation(AnimationUtils.loadAnimation(QrCodeScannerActivity.this, R.anim.anim_bottom_out));
        transparent.setVisibility(View.GONE);
    }

    @OnClick(R.id.transparent) void onTransparentClick() {
        hideFareInfo();
    }

    /**
     * Exactly one active lock that is an advance reservation triggers the add-bike confirmation.
     * Any other case, for example two active locks, hides the panel and starts the rental at once.
     */
    @OnClick(R.id.start_rental) void onStartRental() {
        Rental activeRental = DataObjectsController.getInstance().getRentalData();
        if (activeRental.numActiveLocks == 1 && activeRental.locks.get(0).advance_reservation)
            showAddBikeDialog();
        else {
            hideFareInfo();
            startRental();
        }
    }

    /**
     * The scanner stops delivering results after each one until resumeCameraPreview is called.
     * Each branch here therefore ends in a resume, a fare panel or a rental attempt.
     */
    @Override
    public void handleResult(Result result) {
	    // Only results of format QR_CODE are handled; after any other result scanning resumes.
	    if (result.getBarcodeFormat().toString().equals("QR_CODE")) {
            lockNumber = result.getText();

            //Check for Prepayments
            Rental activeRental = DataObjectsController.getInstance().getRentalData();

            // Rates are shown first only when a rental object exists, it has no active locks or
            // its first lock is an advance reservation, and the merchant takes payments. Example:
            // zero active locks with payments on opens the fare panel. Payments off, a null
            // rental, or one active lock without an advance reservation goes straight to
            // startRental.
            if(activeRental != null && (activeRental.numActiveLocks < 1 || activeRental.locks.get(0).advance_reservation) && PreferenceStore.loadMerchantDetails().payments) {
                loadLockRates(lockNumber);
            }
            else {
                startRental();
            }
        }
        else scannerView.resumeCameraPreview(this);
    }

    /**
     * Back is routed through closeActivity instead of the default behaviour.
     */
    @Override
    public void onBackPressed() {
            // Do not perform default back operation.
        closeActivity();
    }

    /* ### ACTIVITY METHODS ### */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        // The views must exist from setContentView before inject runs, and inject must run before
        // enterBikeId is themed below.
        ButterKnife.inject(this);
        addToolbarView();

        MerchantTheme.applyTheme(enterBikeId);
        MerchantTheme.applyTheme((TextView) findViewById(R.id.toolbar_title));

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // The scanner view is created in code and added to content_frame rather than declared in
        // the layout.
        scannerView = new ZXingScannerView(this);
        scannerView.setDrawingCacheBackgroundColor(MerchantTheme.getThemeColor());
        contentFrame.addView(scannerView);

        // Ask the user to turn on bluetooth
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without a Bluetooth adapter skip this step. If the adapter is off, the system
        // prompt to turn it on opens.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }

        // The screen starts with the fare panel hidden. scannerView already exists at this point,
        // which hideFareInfo needs.
        hideFareInfo();
    }

	@Override
    public void onStop() {
        super.onStop();
        // The camera and flash are switched off whenever the screen stops; onStart sets them up
        // again, while a prompt that only pauses the screen leaves the scanner running.
        scannerView.stopCamera();
        scannerView.setFlash(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty permissions array, as happens when the request is interrupted, ends processing
        // here.
        if (permissions.length == 0) {
            return;
        }

        // The grant is read back with checkSelfPermission on the first permission rather than from
        // grantResults. Only the camera request code starts the scanner.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case CAMERA_PERMISSION_REQUEST:
                    scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
                    scannerView.startCamera();
                    scannerView.setFlash(false);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start. After onStop has turned the camera off, the scanner is restarted
        // here when the permission is held.
        requestCameraPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST);
    }
}
