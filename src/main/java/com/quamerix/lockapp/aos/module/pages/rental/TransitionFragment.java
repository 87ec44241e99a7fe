/*
 * Runs the screen shown while the phone reaches a lock over Bluetooth and performs the lock
 * service's pending action, then records the rental change and restarts the home screen.
 * setupConnection reads pendingAction from the shared LockConnectionService. For the two unlock
 * actions the swipe button is hidden and a 20 s cancel timer is armed; otherwise the lock waits
 * for a completed swipe. Its ConnectionListener turns connection states and errors into view
 * changes and timer moves, and the locked and unlocked callbacks call handleLockAction, which
 * sends the rental action through RentalService and passes the outcome to handleRentalResult. The
 * flags lockFound, lockActionStarted, swipeCompleted and endPending let these asynchronous paths
 * agree on progress, and the state string in PreferenceStore decides what the cancel timer does
 * and is updated as the rental moves on.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.AlarmScheduler;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService.LockAction;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.RentalService.RentalAction;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.widget.SwipeButton;

import java.util.List;

/**
 * Views are bound in onCreateView and nulled in onDestroyView, so paths that can run after the
 * view is gone (listener callbacks, delayed runnables) check for null views, activity or context
 * before touching them.
 */
public class TransitionFragment extends CoreFragment {

    //<editor-fold desc="UI">

    @InjectView(R.id.transition_status)
    TextView statusText;
    @InjectView(R.id.swipe_to_lock)
    TextView slideToLockText;
    @InjectView(R.id.transition_progress_bar)
    ProgressBar progressBar;
    @InjectView(R.id.layout_checked)
    LinearLayout checkedLayout;
    @InjectView(R.id.hold_while_locking)
    LinearLayout holdWhileLockingLayout;
    @InjectView(R.id.red_x)
    LinearLayout redXLayout;

    /**
     * Not bound by ButterKnife but looked up by hand in onCreateView, so ButterKnife.reset leaves
     * it set after the view is destroyed.
     */
    SwipeButton slideButton;
    /**
     * Replaced by each showWakeLockDialog call. It is dismissed when the lock is found, when an
     * action starts, on any error, and when the view is destroyed.
     */
    public Dialog wakeLockDialog;
    /**
     * Holds the latest dialog from showWhiteScreenDialog; the lock-jam runnable and onDestroyView
     * dismiss it through this field.
     */
    public Dialog whiteScreenDialog;

    //</editor-fold>

    LockConnectionService lockConnection;

    /**
     * Becomes true at the first UNLOCKING or LOCKING state. After that the status text stops
     * switching to "connecting", and LOST_CONNECTION finishes or backs out instead of
     * reconnecting.
     */
    boolean lockActionStarted = false;
    /**
     * Two handlers so the 5 s connect timeout and the cancel timer can be removed independently;
     * both post to the looper of the thread that constructed the fragment.
     */
    Handler timeoutHandler = new Handler();
    Handler cancelHandler = new Handler();
    /**
     * Set by FOUND_LOCK, UNLOCKING, LOCKING and by the locked or unlocked callbacks. While it is
     * true, the connect timeout and showWakeLockDialog do nothing.
     */
    boolean lockFound = false;
    /**
     * Set when handleLockAction receives LOCK_AND_END before the user has swiped. The swipe
     * listener then replays LOCK_AND_END and clears the flag instead of connecting.
     */
    boolean endPending = false;
    /**
     * True only after a completed swipe; it gates the end-of-rental path in handleLockAction and
     * the LOCKING_ERROR view update.
     */
    boolean swipeCompleted = false;
    /**
     * Read from the arguments in onViewCreated and passed on only when a cancelled rental sends
     * the home screen to fragment 5.
     */
    boolean rentedViaQrCode = false;

    /**
     * Fires when the cancel timer runs out. It removes the connect timeout and itself and stops
     * the lock connection, then either cancels a rental that is still starting or shows the
     * not-found error and presses back 2 s later.
     */
    Runnable cancelTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogHelper.e("Transition", "Cancel Action Timer");
            timeoutHandler.removeCallbacks(connectTimeoutTask);
            cancelHandler.removeCallbacks(this);
            lockConnection.stop();

            // The saved state picks the path: "Starting" means no rental is running yet, so it is
            // cancelled; any other state keeps the rental and only leaves this screen.
            String currentState = PreferenceStore.loadCurrentState();
            if (currentState.equals("Starting")) {
                cancelRental(false);
            }
            else {
                showWhiteScreenDialog("Try Again");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the 2 s delay ends, and there
                        // is then no activity to press back on.
                        if (getActivity() == null)
                            return;

                        LogHelper.e("Error", "Pressing Back");
                        getActivity().onBackPressed();
                    }
                }, 2000);
            }
        }
    };

    /**
     * Shows the wake-lock prompt 5 s after restartConnectTimer unless a state or callback has
     * already set lockFound.
     */
    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!lockFound)
                showWakeLockDialog();
        }
    };

    /**
     * Removing first keeps a single pending cancel, and each call restarts the countdown. Example:
     * a swipe arms 20000 ms, then FOUND_LOCK with pendingLock re-arms 10000 ms, so the cancel
     * fires 10 s after the lock is found rather than 20 s after the swipe.
     */
    void scheduleCancelTimer(int milliseconds) {
        cancelHandler.removeCallbacks(cancelTimeoutTask);
        cancelHandler.postDelayed(cancelTimeoutTask, milliseconds);
    }

    /**
     * The empty Bundle makes getArguments non-null, so rentedViaQrCode stays false unless a caller
     * adds that key.
     */
    public static TransitionFragment newInstance() {
        Bundle args = new Bundle();

        TransitionFragment fragment = new TransitionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a full-screen, transparent, non-cancelable dialog on HomeScreenActivity.instance
     * rather than on getActivity. The success layout is shown by default; the three error types
     * hide it and show the red X layout with their message. "Starting" and any unmatched string
     * keep the success layout with its text unchanged.
     */
    Dialog showWhiteScreenDialog(String errorType) {

        whiteScreenDialog = new Dialog(HomeScreenActivity.instance, R.style.DialogTheme);
        whiteScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        whiteScreenDialog.setContentView(R.layout.white_screen_dialog);
        whiteScreenDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        whiteScreenDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        whiteScreenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        whiteScreenDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        whiteScreenDialog.setCancelable(false);

        final LinearLayout successLayout = (LinearLayout) whiteScreenDialog.findViewById(R.id.success_dialog);
        successLayout.setVisibility(View.VISIBLE);
        final TextView successText = (TextView) whiteScreenDialog.findViewById(R.id.success_text);

        switch (errorType) {
            case "Ending":
                successText.setText(R.string.ride_ended);
                break;

            case "Lock Jammed": {
                successLayout.setVisibility(View.GONE);
                LinearLayout redLayout = (LinearLayout) whiteScreenDialog.findViewById(R.id.error_dialog_x);
                TextView errorText = (TextView) whiteScreenDialog.findViewById(R.id.rental_error_text);
                redLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.locking_jammed);
                break;
            }
            case "Low Battery": {
                successLayout.setVisibility(View.GONE);
                LinearLayout redLayout = (LinearLayout) whiteScreenDialog.findViewById(R.id.error_dialog_x);
                TextView errorText = (TextView) whiteScreenDialog.findViewById(R.id.rental_error_text);
                redLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.low_battery);
                break;
            }
            case "Try Again": {
                successLayout.setVisibility(View.GONE);
                LinearLayout redLayout = (LinearLayout) whiteScreenDialog.findViewById(R.id.error_dialog_x);
                TextView errorText = (TextView) whiteScreenDialog.findViewById(R.id.rental_error_text);
                redLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.lock_not_found);
                break;
            }
            case "Starting":
                break;
        }

        whiteScreenDialog.show();
        return whiteScreenDialog;
    }

    /**
     * The guard also covers the delayed 1 s call from setupConnection and the BLE_ON path, which
     * call this without checking lockFound themselves.
     */
    void showWakeLockDialog() {
        if (lockFound) return;

        wakeLockDialog = new Dialog(HomeScreenActivity.instance);
        wakeLockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wakeLockDialog.setContentView(R.layout.end_ride_dailog);
        wakeLockDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wakeLockDialog.setCancelable(false);

        Button btnNext = (Button) wakeLockDialog.findViewById(R.id.btn_next);
        MerchantTheme.applySecondaryButtonColor(btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only reconnects and closes the dialog while an action is pending;
                // once cancelRental has set NO_ACTION, a tap does nothing.
                if (lockConnection.pendingAction != LockConnectionService.LockAction.NO_ACTION) {
                    lockConnection.connect();
                    wakeLockDialog.dismiss();
                }
            }
        });

        wakeLockDialog.show();
    }

    /**
     * Restarts the 5 s window in which the lock must be found before the wake-lock prompt appears.
     */
    void restartConnectTimer() {
        timeoutHandler.removeCallbacks(connectTimeoutTask);
        timeoutHandler.postDelayed(connectTimeoutTask, 5000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.fragment_transition, container,
                        false);

        // Must run before the tint below, since progressBar is null until injection.
        ButterKnife.inject(this, view);

        MerchantTheme.applyPrimaryProgressTint(progressBar);

        slideButton = (SwipeButton) view.findViewById(R.id.slide_to_lock);
        // Tints only the inner knob's background with the secondary merchant color; SRC_IN keeps
        // the drawable's shape and replaces its color.
        slideButton.swipeButtonInner.getBackground().setColorFilter(MerchantTheme.getSecondaryColorInt(), PorterDuff.Mode.SRC_IN);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dialogs and both timers are cleared before the views are nulled, so none of them acts on
        // this view afterwards. The one-off delayed runnables posted elsewhere are not removed and
        // rely on their own null checks.
        if (whiteScreenDialog != null)
            whiteScreenDialog.dismiss();

        if (wakeLockDialog != null)
            wakeLockDialog.dismiss();

        timeoutHandler.removeCallbacks(connectTimeoutTask);
        cancelHandler.removeCallbacks(cancelTimeoutTask);

        ButterKnife.reset(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Guards against a fragment created without arguments.
        if(getArguments() != null){
            Bundle args = getArguments();
            rentedViaQrCode = args.getBoolean("rentedViaQrCode", false);
        }

        // Runs only once the views exist, because setupConnection writes to statusText and
        // slideButton at once.
        setupConnection();
    }

    /**
     * Resets the per-attempt flags, sets up the swipe button according to the pending action,
     * registers the connection listener and then starts pairing.
     */
    void setupConnection() {

        swipeCompleted = false;
        lockConnection = LockConnectionService.getInstance();

        lockFound = false;
        endPending = false;

        statusText.setText("");

        // Unlock actions need no gesture: the swipe button is hidden and the 20 s cancel timer
        // starts now. Every other action, NO_ACTION included, waits for a completed swipe.
        if ((lockConnection.pendingAction == LockConnectionService.LockAction.UNLOCK_AND_START) ||
            (lockConnection.pendingAction == LockConnectionService.LockAction.UNLOCK_AND_CONTINUE)) {
            slideButton.setVisibility(View.INVISIBLE);
            scheduleCancelTimer(20000);
        }
        else slideButton.setSwipeCompleteListener(new SwipeButton.OnSwipeCompleteListener() {
            @Override
            public void onSwipeComplete(boolean completed) {
                // A swipe released early reports false and changes nothing.
                if (completed) {

                    // The timers are armed and the service's pendingLock and halted flags are set
                    // before lockOrUnlock and connect, so the states that follow find both timers
                    // running.
                    restartConnectTimer();
                    scheduleCancelTimer(20000);
                    swipeCompleted = true;
                    lockConnection.pendingLock = true;
                    lockConnection.halted = false;
                    lockConnection.lockOrUnlock();
                    slideToLockText.setVisibility(View.INVISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    // If the lock already reported LOCK_AND_END, the end is finished now and
                    // connect is skipped.
                    if (endPending) {
                        endPending = false;
                        handleLockAction(LockConnectionService.LockAction.LOCK_AND_END);
                        return;
                    }
                } else {
                    return;
                }

                lockConnection.connect();
            }
        });

        // Gives pairing 1 s to find the lock before the wake-lock prompt; showWakeLockDialog
        // returns at once if lockFound was set in the meantime.
        if ((lockConnection.pendingAction == LockConnectionService.LockAction.UNLOCK_AND_START) ||
                (lockConnection.pendingAction == LockConnectionService.LockAction.UNLOCK_AND_CONTINUE)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWakeLockDialog();
                }
            }, 1000);
        }

        lockConnection.setConnectionListener(new LockConnectionService.ConnectionListener() {
            @Override
            public void LinkaConnectionActivity(LockConnectionService.ConnectionState state) {

                // Callbacks can arrive after ButterKnife.reset has nulled the views; any missing
                // view drops the whole state update.
                if(statusText==null||progressBar==null||slideButton==null)
                    return;

                if(slideToLockText == null)
                    return;

                if (state == LockConnectionService.ConnectionState.PAIRING) {
                    statusText.setText(R.string.pairing);
                    if (lockConnection.pendingAction == LockConnectionService.LockAction.UNLOCK_AND_START || lockConnection.pendingAction == LockConnectionService.LockAction.UNLOCK_AND_CONTINUE) {
                        statusText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        slideToLockText.setVisibility(View.INVISIBLE);
                    }
                }

                if (state == LockConnectionService.ConnectionState.FOUND_LOCK) {
                    if (wakeLockDialog != null)
                        wakeLockDialog.dismiss();

                    // Only the first FOUND_LOCK re-arms the cancel timer, and only for a swiped
                    // lock request, shortening it to 10 s.
                    if (!lockFound)
                        if (lockConnection.pendingLock) scheduleCancelTimer(10000);
                    lockFound = true;

                    // Once an action has started, the more specific status text is kept.
                    if (statusText != null && !lockActionStarted) {
                        statusText.setText(R.string.connecting);
                    }
                }

                // For unlock actions, Bluetooth being on means waiting for the lock, so the wake
                // prompt appears; otherwise the screen is reset to invite a swipe.
                if (state == LockConnectionService.ConnectionState.BLE_ON) {
                    if ((lockConnection.pendingAction == LockConnectionService.LockAction.UNLOCK_AND_START) || (lockConnection.pendingAction == LockConnectionService.LockAction.UNLOCK_AND_CONTINUE)){
                        progressBar.setVisibility(View.VISIBLE);
                        showWakeLockDialog();
                    }
                    else {
                        progressBar.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.INVISIBLE);
                        slideToLockText.setVisibility(View.VISIBLE);
                        slideButton.setVisibility(View.VISIBLE);
                    }
                }

                if (state == LockConnectionService.ConnectionState.CONNECTING) {
                    if (statusText != null)
                        statusText.setText(R.string.searching);
                }

                // Both timers are dropped so neither the wake prompt nor a cancel fires after the
                // service has stopped connecting.
                if (state == LockConnectionService.ConnectionState.STOP_CONNECTING) {
                    timeoutHandler.removeCallbacks(connectTimeoutTask);
                    cancelHandler.removeCallbacks(cancelTimeoutTask);
                }

                // Only the cancel timer is removed. A pending connect timeout stays queued but
                // does nothing, because lockFound is now true.
                if (state == LockConnectionService.ConnectionState.UNLOCKING) {

                    lockActionStarted = true;
                    cancelHandler.removeCallbacks(cancelTimeoutTask);

                    if (wakeLockDialog != null)
                        wakeLockDialog.dismiss();

                    lockFound = true;

                    if (statusText != null) {
                        statusText.setText(R.string.unlocking);


                        redXLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                // While a lock request is in progress, a connection re-arms the cancel timer at 10
                // s.
                if (state == LockConnectionService.ConnectionState.CONNECTED) {
                    if (lockConnection.pendingLock) {
                        scheduleCancelTimer(10000);
                    }
                }

                if (state == LockConnectionService.ConnectionState.LOCKING) {
                    lockActionStarted = true;
                    cancelHandler.removeCallbacks(cancelTimeoutTask);

                    lockFound = true;

                    if (wakeLockDialog != null)
                        wakeLockDialog.dismiss();

                    if (statusText != null) {
                        // Ending a rental shows the hold-while-locking layout in place of the
                        // status text; other lock actions only change the text.
                        if (lockConnection.pendingAction.equals(LockAction.LOCK_AND_END)) {
                            holdWhileLockingLayout.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.INVISIBLE);
                        } else
                            statusText.setText(R.string.locking);
                        redXLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void LinkaErrorActivity(LockConnectionService.ErrorType error) {

                if(statusText==null||progressBar==null||slideButton==null)
                    return;

                if(slideToLockText == null)
                    return;

                // Every error first closes the wake-lock prompt.
                if(wakeLockDialog != null)
                    wakeLockDialog.dismiss();

                if (error == LockConnectionService.ErrorType.BLE_OFF) {
                    statusText.setText(R.string.turn_on_bluetooth);
                    progressBar.setVisibility(View.INVISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    slideButton.setVisibility(View.INVISIBLE);
                    slideToLockText.setVisibility(View.INVISIBLE);

                    // Turn on bluetooth code
                    Intent enableBLE = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Asks the system to enable Bluetooth, with request code 1.
                    startActivityForResult(enableBLE, 1);
                }

                if (error == LockConnectionService.ErrorType.INTERNET_OFF) {
                    Toast.makeText(HomeScreenActivity.instance, R.string.check_internet, Toast.LENGTH_LONG).show();
                    HomeScreenActivity.instance.onBackPressed();
                }

                // A rental is cancelled only while it is starting and its lock has neither begun
                // nor finished unlocking, while maintenance is reported for every low-battery
                // error.
                if(error == LockConnectionService.ErrorType.CRITICALLY_LOW_BATTERY) {
                    if (statusText != null)
                        statusText.setText(R.string.low_battery);

                    // if the user is renting and can't unlock, abort and cancel the rental
                    if (lockConnection.pendingAction == LockAction.UNLOCK_AND_START
                            && !lockConnection.unlocking && !lockConnection.unlocked) {
                        lockConnection.stop();
                        cancelRental(true);
                    }
                    RentalService.reportMaintenance(lockConnection.lockAddress, "Low Battery");
                }

                if(error == LockConnectionService.ErrorType.LOCK_JAM_UNLOCKED) {
                    RentalService.reportMaintenance(lockConnection.lockAddress, "Lock Jammed Can't Lock");
                }

                if(error == LockConnectionService.ErrorType.UNLOCK_STALL){
                    if (statusText != null) {
                        statusText.setText(R.string.unlock_stalled);

                        redXLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                    }
                }

                // After an action has started, a lost link counts as finished for unlock and pause
                // and as an abandoned end for the two ending actions; any other pendingAction does
                // nothing. Before that point the connection is retried while an action is pending.
                if (error == LockConnectionService.ErrorType.LOST_CONNECTION) {
                    if (lockActionStarted) {
                        switch (lockConnection.pendingAction) {
                            case UNLOCK_AND_START:
                            case UNLOCK_AND_CONTINUE:
                            case LOCK_AND_PAUSE:
                                handleLockAction(lockConnection.pendingAction);
                                lockConnection.stop();
                                break;
                            case LOCK_AND_END:
                            case PAUSE_TO_END:
                                // Clears the service's locking and unlocking flags and leaves
                                // without calling RentalService, so the rental is not ended here.
                                lockConnection.locking = false;
                                lockConnection.unlocking = false;
                                if(getActivity() != null)
                                    getActivity().onBackPressed();
                                break;
                        }
                    }
                    else {
                        if (lockConnection.pendingAction != LockAction.NO_ACTION)
                            lockConnection.connect();
                    }
                }

                if(error == LockConnectionService.ErrorType.LOCK_JAM_LOCKED){
                    showWhiteScreenDialog("Lock Jammed");

                    // After 5 s the jam is reported, the dialog closed and the screen left. The
                    // report and dismiss run even if the fragment has been detached; only the back
                    // press is guarded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RentalService.reportMaintenance(lockConnection.lockAddress, "Lock Jammed Can't Unlock");
                            whiteScreenDialog.dismiss();
                            HomeScreenActivity activity = (HomeScreenActivity)getActivity();
                            if(activity != null)
                                activity.onBackPressed();
                        }
                    }, 5000);
                }

                if (error == LockConnectionService.ErrorType.CANT_CONNECT) {
                    if (statusText != null)
                        statusText.setText(R.string.cant_connect);
                }

                // Moves the swipe button back to its start with a gray background so the user can
                // swipe again, hides the checked and hold layouts and shows the red X.
                if (error == LockConnectionService.ErrorType.STALL) {
                    if (statusText != null && progressBar != null) {
                        statusText.setText(R.string.locking_stalled);
                        progressBar.setVisibility(View.INVISIBLE);
                        slideButton.setVisibility(View.VISIBLE);
                        redXLayout.setVisibility(View.VISIBLE);
                        checkedLayout.setVisibility(View.GONE);
                        holdWhileLockingLayout.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        slideButton.moveButtonBack();
                        slideButton.setBackground(HomeScreenActivity.instance.getResources()
                                .getDrawable(R.drawable.shape_rounded_gray));
                    }
                }

                // Before any swipe this error is ignored; after one, it updates the views exactly
                // as the LOCKING state does.
                if (error == LockConnectionService.ErrorType.LOCKING_ERROR && swipeCompleted) {
                    if (statusText != null) {
                        if (lockConnection.pendingAction.equals(LockAction.LOCK_AND_END)) {
                            holdWhileLockingLayout.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.INVISIBLE);
                        } else
                            statusText.setText(R.string.locking);
                        redXLayout.setVisibility(View.GONE);
                    }
                }


                // The cancel timer is removed so the blocked message stays on screen instead of
                // being replaced by a cancel, and the swipe button is reset for another try.
                if (error == LockConnectionService.ErrorType.LOCKING_BLOCKED) {
                    cancelHandler.removeCallbacks(cancelTimeoutTask);
                    if (statusText != null && progressBar != null) {
                        statusText.setText(R.string.locking_blocked);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    slideButton.setVisibility(View.VISIBLE);
                    checkedLayout.setVisibility(View.GONE);
                    redXLayout.setVisibility(View.VISIBLE);
                    holdWhileLockingLayout.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    slideButton.moveButtonBack();
                    slideButton.setBackground(HomeScreenActivity.instance.getResources()
                            .getDrawable(R.drawable.shape_rounded_gray));
                }
            }

            @Override
            public void LinkaLockedActivity(LockConnectionService.LockAction pendingAction) {

                // Setting lockFound first keeps a queued connect timeout from showing the wake
                // prompt after the action is done.
                lockFound = true;
                handleLockAction(pendingAction);
            }

            @Override
            public void LinkaUnlockedActivity(LockConnectionService.LockAction pendingAction) {

                lockFound = true;
                handleLockAction(pendingAction);
            }
        });

        // Pairing starts last, after the swipe listener and the connection listener are in place.
        lockConnection.startPairing();
    }

    /**
     * Finishes a lock action reported by the service. Starting a rental is decided on the
     * service's pendingAction, not on the argument, and skips RentalService; other actions are
     * mapped to a RentalAction ordinal and sent with the lock number.
     */
    private void handleLockAction(final LockAction lockAction) {

        if (lockConnection.pendingAction == LockAction.UNLOCK_AND_START) {
            PreferenceStore.saveCurrentState("In Rental");
            DataObjectsController.getInstance().clearGeoblocks();
            // The "Starting" dialog keeps the success layout. Two seconds later the home screen
            // restarts on fragment 2 as a new task, unless the fragment has been detached.
            showWhiteScreenDialog("Starting");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null)
                        return;

                    Intent intent = new Intent(getContext(), HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("fragment", 2);
                    startActivity(intent);
                }
            }, 2000);

            return;
        }

        // -1 when the action has no matching rental action
        int action = -1;

        // Example: LOCK_AND_PAUSE becomes RentalAction.PAUSE.ordinal(), the request is sent, and
        // handleRentalResult then marks the lock paused without waiting for the reply. Actions not
        // listed keep -1 and are still sent.
        switch (lockAction) {
            case UNLOCK_AND_CONTINUE:
                action = RentalAction.CONTINUE.ordinal();
                break;
            case LOCK_AND_END:
                action = RentalAction.END.ordinal();

                // An end reported before the swipe is deferred; the swipe listener calls this
                // method again once swipeCompleted is set.
                if (!swipeCompleted) {
                    endPending = true;
                    return;
                }
                PreferenceStore.saveCurrentState("Ending");
                break;
            case LOCK_AND_PAUSE:
                action = RentalAction.PAUSE.ordinal();
                break;
        }

        // lockConnection.lockNumber is passed as the lock identifier, and handleRentalResult
        // compares it with lock_number. For LOCK_AND_END the result is handled only inside this
        // callback and only on success. Other actions move on at once without waiting for the
        // server.
        RentalService.startRentalWithPin(getContext(), lockConnection.lockNumber, action, new RentalService.RentalCallback() {
            @Override
            public void callback(boolean success, String errorMessage, Rental rentalData) {

                // Failures and replies for actions other than LOCK_AND_END are ignored here.
                if (success)
                    if (lockAction.equals(LockAction.LOCK_AND_END)) {
                        handleRentalResult(lockAction, rentalData, true);
                        return;
                    }
            }
        });

        // Unlock and pause move on at once with no rental data; those branches of
        // handleRentalResult never read it.
        if (!lockAction.equals(LockAction.LOCK_AND_END))
            handleRentalResult(lockAction, null,false);
    }

    /**
     * For unlock actions the matching lock's rental_bitmask is set to 10, and for pause it is set
     * to 100; both then restart the home screen with fragment 2. For LOCK_AND_END the server's
     * rental replaces the local one; a reply that comes after the fragment was detached only
     * saves the rental and the state. A failed end does nothing.
     */
    void handleRentalResult(LockAction lockAction, Rental rentalData, boolean success) {
        // Set only by the unlock and pause branches; every other branch returns before the shared
        // launch at the end.
        Intent intent = null;

        if((lockAction == LockAction.UNLOCK_AND_START) || (lockAction == LockAction.UNLOCK_AND_CONTINUE)) {
            List<Lock> locks = DataObjectsController.getInstance().rentalData.locks;

            // Marks each lock whose number matches the service's current lock. With no match
            // nothing changes, but the home screen still restarts.
            for (Lock k:locks) {
                if (k.lock_number.equals(LockConnectionService.getInstance().lockNumber))
                    k.rental_bitmask = 10;
            }
            intent = new Intent(getContext(), HomeScreenActivity.class);
        }
        else if (lockAction == LockAction.LOCK_AND_PAUSE) {
            List<Lock> locks = DataObjectsController.getInstance().rentalData.locks;

            for (Lock k:locks) {
                if (k.lock_number.equals(LockConnectionService.getInstance().lockNumber))
                    k.rental_bitmask = 100;
            }
            intent = new Intent(getContext(), HomeScreenActivity.class);
        }
        else if (lockAction == LockAction.LOCK_AND_END) {
            if (success) {
                // The server's rental replaces the shared one before its active-lock count is
                // read.
                if (DataObjectsController.getInstance() != null) DataObjectsController.getInstance().setRentalData(rentalData);

                // One or more active locks means another lock keeps the rental going. The service
                // is pointed at the first lock with a start date and no end date, the state stays
                // "In Rental", and the home screen reopens on fragment 2. If no lock matches, the
                // service keeps its previous lock.
                if (rentalData.numActiveLocks >= 1) {
                    Lock activeLock = null;

                    for (Lock l: rentalData.locks) {
                        LogHelper.e("User state","Lock " + l.lock_number + " is active = " + (l.startDate != null && l.endDate == null));
                        if (l.startDate != null && l.endDate == null) {
                            activeLock = l;
                            break;
                        }
                     }

                    if (activeLock != null) {
                        LockConnectionService.getInstance().lockNumber = activeLock.lock_number;
                        LockConnectionService.getInstance().lockAddress = activeLock.lock_mac_address;
                    }

                    PreferenceStore.saveCurrentState("In Rental");
                    if (getContext() == null)
                        return;
                    intent = new Intent(getContext(), HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("fragment", 2);
                    startActivity(intent);
                    return;
                }

                // With no active locks left, both alarms are cancelled and the state becomes
                // "Ended". After the "Ending" dialog, the home screen reopens on fragment 4 after
                // 2 s.
                AlarmScheduler.cancelAlarm(AlarmScheduler.primaryRequestCode);
                AlarmScheduler.cancelAlarm(AlarmScheduler.secondaryRequestCode);

                PreferenceStore.saveCurrentState("Ended");
                if (getContext() == null)
                    return;
                showWhiteScreenDialog("Ending");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null)
                            return;

                        Intent intent = new Intent(getContext(), HomeScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("fragment", 4);
                        startActivity(intent);
                    }
                }, 2000);
                return;
            }
            return;
        }
        else {
            return;
        }

        // Shared exit for unlock and pause: the home screen restarts immediately as a new task on
        // fragment 2.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fragment", 2);
        startActivity(intent);
    }

    /**
     * Cancels the current lock's rental, shows the low-battery or not-found dialog, and after 2 s
     * returns home: to fragment 2 if other locks stay rented, otherwise to fragment 5.
     */
    void cancelRental(final boolean lowBattery) {
        LogHelper.e("Transition Fragment", "Canceling Rental");

        RentalService.cancelRental();

        showWhiteScreenDialog(lowBattery ? "Low Battery" : "Try Again");

        // NO_ACTION stops the wake prompt's button and the LOST_CONNECTION path from reconnecting.
        lockConnection.pendingAction = LockAction.NO_ACTION;
        Rental rentalData = DataObjectsController.getInstance().rentalData;

        // With two or more active locks, only the cancelled lock is dropped locally and the rental
        // continues.
        if (rentalData.numActiveLocks >= 2) {
            String lockId = LockConnectionService.getInstance().lockNumber;

            // Iterates a copy so removing from rentalData.locks does not break the loop. Each
            // non-matching lock is assigned to the service in turn, so the last one in list order
            // wins: with locks A, B, C and B cancelled, B is removed, the count drops from 3 to 2,
            // and the service ends on C.
            for (Lock l : new java.util.ArrayList<>(rentalData.locks)) {
                if (l.lock_number.equals(lockId)) {
                    rentalData.locks.remove(l);
                    rentalData.numActiveLocks--;
                }
                else {
                    LockConnectionService.getInstance().lockNumber = l.lock_number;
                    LockConnectionService.getInstance().lockAddress = l.lock_mac_address;
                }
            }

            PreferenceStore.saveCurrentState("In Rental");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null)
                        return;

                    Intent intent = new Intent(getContext(), HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("fragment", 2);
                    startActivity(intent);
                }
            }, 2000);
        }
        else {
            // With the last or only lock cancelled, the rental is over and fragment 5 is opened,
            // carrying rentedViaQrCode.
            PreferenceStore.saveCurrentState("Ended");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null)
                        return;

                    Intent intent = new Intent(getContext(), HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("rentedViaQrCode", rentedViaQrCode);
                    intent.putExtra("fragment", 5);
                    startActivity(intent);
                }
            }, 2000);
        }
    }
}
