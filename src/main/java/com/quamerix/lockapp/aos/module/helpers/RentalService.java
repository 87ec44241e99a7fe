/*
 * Sends rental and merchant requests through LinkaMerchantAPIServiceImpl and turns each reply into
 * exactly one RentalCallback call with a success flag, a message and, where one applies, a Rental.
 * A reply that fails check gets its text from failureMessage, and onError gets its text from
 * networkFailureMessage. refreshRentalState is the only method here that writes the stored rental
 * and subscription into DataObjectsController. Rental commands hand back a fresh Rental and leave
 * storing it to the caller. Payment info and maintenance reports have no caller callback and only
 * log failures.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.content.Context;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceConfig;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceManager;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.dataobjects.UserSubscription;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

import retrofit2.Response;

/**
 * Rental requests to the merchant API: reserve, start, pause, continue, end and cancel, the
 * rental state, maintenance reports and the merchant's payment info. Every outcome reaches the
 * caller through RentalCallback with a message that is never null on failure.
 */
public class RentalService {
    /**
     * Log tag shared by every method and anonymous callback in this class.
     */
    private static final String TAG = "RentalService";

    /**
     * Created lazily by getInstance with a plain null check and no locking.
     */
    private static RentalService instance;

    /**
     * The ordinal is sent as the rental "command", so the order is part of the API: 0 start,
     * 1 continue, 2 pause, 3 end, 4 cancel.
     */
    public enum RentalAction {
        START,
        CONTINUE,
        PAUSE,
        END,
        /**
         * cancelRental sends this value's ordinal, 4, as the command.
         */
        CANCEL
    }

    /**
     * rental is non-null only for a successful refreshRentalState or rental command. On success,
     * message may be null, for example when reserveBike gets an empty body.
     */
    public interface RentalCallback {
        void callback(boolean success, String message, Rental rental);
    }

    public static RentalService getInstance() {
        if (instance == null) {
            instance = new RentalService();
        }
        return instance;
    }

    /**
     * Returns the same object as getInstance. Nothing here tracks a running state.
     */
    public static RentalService getRunningInstance() {
        return getInstance();
    }

    /**
     * The server's message for a failed response, or a fixed text when it gave none; a null
     * response means the server could not be reached.
     */
    static String failureMessage(Response response) {
        if (response == null) {
            return __.i(R.string.check_internet);
        }
        // The parsed error body comes before the success body's message. When neither carries a
        // message, for example a reply with an empty body, the generic error string is returned.
        LinkaAPIServiceResponse error = LinkaAPIServiceManager.extractErrorFromResponse(response);
        if (error != null && error.message != null) {
            return error.message;
        }
        // The instanceof test also rejects a null body, so this branch only reads message from a
        // real LinkaAPIServiceResponse.
        if (response.body() instanceof LinkaAPIServiceResponse && ((LinkaAPIServiceResponse) response.body()).message != null) {
            return ((LinkaAPIServiceResponse) response.body()).message;
        }
        return __.i(R.string.error);
    }

    /**
     * The message of a request that got no response, or a fixed text when there is none.
     */
    static String networkFailureMessage(String message) {
        return message != null ? message : __.i(R.string.check_internet);
    }

    /**
     * Initializes DataObjectsController with the application context on first use, so callbacks
     * that arrive before anything else set it up still get a controller.
     */
    static DataObjectsController dataObjects() {
        if (DataObjectsController.getInstance() == null) {
            DataObjectsController.init(LinkaAPIServiceConfig.getApplicationContext());
        }
        return DataObjectsController.getInstance();
    }

    /**
     * The only instance method among the requests. It hands back no Rental on either outcome.
     */
    public void reserveBike(Context context, String lockSerialNo, final RentalCallback callback) {
        LinkaMerchantAPIServiceImpl.reserveBike(context, lockSerialNo, new ResponseCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    // The body's message is passed through on success, or null when the body is
                    // empty.
                    callback.callback(true, response.body() != null ? response.body().message : null, null);
                } else {
                    callback.callback(false, failureMessage(response), null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.callback(false, networkFailureMessage(message), null);
            }
        });
    }

    /**
     * Asks user_state, stores the subscription and the rental, and answers "In Rental" while a
     * lock of the rental is still active, else "Ended".
     */
    public static void refreshRentalState(final RentalCallback callback) {
        LinkaMerchantAPIServiceImpl.user_state(new ResponseCallback<LinkaAPIServiceResponse.user_stateResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.user_stateResponse> response) {
                // A passing reply with no body is still a failure. failureMessage then supplies a
                // non-null text.
                if (!LinkaMerchantAPIServiceImpl.check(response, false, null) || response.body() == null) {
                    callback.callback(false, failureMessage(response), null);
                    return;
                }
                LinkaAPIServiceResponse.user_stateResponse state = response.body();
                // The subscription is stored before the rental is built, so both come from the
                // same reply.
                UserSubscription.setUserPaymentDetails(state);
                // Built from the currently stored rental and the new state data, then stored back
                // in its place.
                Rental rental = Rental.makeRental(dataObjects().getRentalData(), state.data);
                dataObjects().setRentalData(rental);
                LogHelper.i(TAG, "Rental state: " + rental.numActiveLocks + " active locks");
                // For example, 2 active locks gives "In Rental" and 0 gives "Ended". These are
                // fixed English strings, not string resources.
                callback.callback(true, rental.numActiveLocks > 0 ? "In Rental" : "Ended", rental);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.callback(false, networkFailureMessage(message), null);
            }
        });
    }

    /**
     * action is a RentalAction ordinal. The selected card's code, or null when none is selected,
     * is sent as the payment source.
     */
    public static void startRentalWithPin(Context context, String pin, int action, RentalCallback callback) {
        LinkaMerchantAPIServiceImpl.rentLockWithPin(context, pin, action, selectedCardSource(), rentalResponseCallback(callback));
    }

    public static void startRentalWithQr(Context context, String qrCode, int action, RentalCallback callback) {
        LinkaMerchantAPIServiceImpl.rentLockWithQR(context, qrCode, action, selectedCardSource(), rentalResponseCallback(callback));
    }

    /**
     * Cancels the rental of the lock whose number the connection service holds.
     */
    public static void cancelRental() {
        // Reads the connection service's lockNumber when the method is called and sends it through
        // the PIN request with the CANCEL command.
        String lockNumber = LockConnectionService.getInstance().lockNumber;
        startRentalWithPin(LinkaAPIServiceConfig.getApplicationContext(), lockNumber, RentalAction.CANCEL.ordinal(), new RentalCallback() {
            @Override
            public void callback(boolean success, String message, Rental rental) {
                // The outcome is only logged, and at error level even when it succeeded.
                LogHelper.e(TAG, "Cancel rental: " + (success ? "done" : message));
            }
        });
    }

    /**
     * Reports by serial number. The overload below reports by lock number, and both share the
     * log-only maintenanceCallback.
     */
    public static void reportMaintenance(String lockSerialNo, String message) {
        LinkaMerchantAPIServiceImpl.maintenance(lockSerialNo, message, maintenanceCallback());
    }

    public static void reportMaintenance(int lockNumber, String message) {
        LinkaMerchantAPIServiceImpl.maintenance_with_number(lockNumber, message, maintenanceCallback());
    }

    /**
     * Stores the merchant's payment settings and the card payment key it hands out.
     */
    public static void loadPaymentInfo() {
        LinkaMerchantAPIServiceImpl.merchant_payment_info(new ResponseCallback<LinkaAPIServiceResponse.MerchantPaymentInfoResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.MerchantPaymentInfoResponse> response) {
                // A missing body or data part stops here, before anything is stored.
                if (!LinkaMerchantAPIServiceImpl.check(response, false, null) || response.body() == null || response.body().data == null) {
                    LogHelper.e(TAG, "Payment info failed: " + failureMessage(response));
                    return;
                }
                LinkaAPIServiceResponse.MerchantPaymentInfoResponse.Data data = response.body().data;
                MerchantDetails.setPaymentDetails(response.body());
                // The payment key is saved only when the stripe-connect block is present.
                // Otherwise the key saved earlier stays as it was.
                if (data.payments_stripe_connect != null) {
                    PreferenceStore.saveStripeKey(data.payments_stripe_connect.pk);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LogHelper.e(TAG, "Payment info failed: " + message);
            }
        });
    }

    static String selectedCardSource() {
        CardObject card = dataObjects().getSelectedCard();
        // Null when no card is selected.
        return card != null ? card.cardCode : null;
    }

    /**
     * The first rental in the reply becomes a new Rental for the caller, who stores it when it
     * wants to; the stored rental is left as it is.
     */
    static ResponseCallback<LinkaAPIServiceResponse.rentalResponse> rentalResponseCallback(final RentalCallback callback) {
        return new ResponseCallback<LinkaAPIServiceResponse.rentalResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.rentalResponse> response) {
                // An empty data list counts as a failure just like a missing body.
                if (!LinkaMerchantAPIServiceImpl.check(response, false, null) || response.body() == null
                        || response.body().data == null || response.body().data.isEmpty()) {
                    callback.callback(false, failureMessage(response), null);
                    return;
                }
                // Only the first entry is used. Null is passed as the earlier rental, so nothing
                // stored is merged in.
                Rental rental = Rental.makeRental(null, response.body().data.get(0));
                callback.callback(true, response.body().message, rental);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.callback(false, networkFailureMessage(message), null);
            }
        };
    }

    /**
     * Used by both reportMaintenance overloads. Failures reach only the log, never the caller.
     */
    static ResponseCallback<LinkaAPIServiceResponse> maintenanceCallback() {
        return new ResponseCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse> response) {
                if (!LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    LogHelper.e(TAG, "Maintenance report failed: " + failureMessage(response));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LogHelper.e(TAG, "Maintenance report failed: " + message);
            }
        };
    }
}
