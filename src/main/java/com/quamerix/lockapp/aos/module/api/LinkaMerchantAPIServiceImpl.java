/*
 * Static wrappers around the merchant Retrofit service: each public request method reads the
 * stored access token when it needs one, asks LinkaAPIServiceManager.getInstanceMerchant() for a
 * Call, enqueues it with a BackoffCallback, and returns the Call so the caller can cancel it.
 * Results always come back through the caller's ResponseCallback: a server reply goes to
 * onResponse, and the failure hook of BackoffCallback sends either onError or onResponse(null),
 * which varies by method. Some handlers first pass the reply to check, which sorts it into success
 * or error and can show an AlertDialog through doErrors. Session state lives in two stores: the
 * access token sits in the private "LinkaAPIKit" SharedPreferences file, and the auth token, user
 * id and email sit in the Prefs library store. The pairing helpers at the end build a Linka,
 * obtain an access key and drive a LockController, reporting progress through
 * LinkaMerchantAPICallbacks.
 */
package com.quamerix.lockapp.aos.module.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.GeoAdd;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.model.Linka;
import com.quamerix.lockapp.aos.module.model.LinkaMerchantActivity;
import com.quamerix.lockapp.aos.module.model.LinkaMerchantlock;
import com.quamerix.lockapp.aos.module.widget.LockController;
import com.quamerix.lockapp.aos.module.widget.LocksController;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no instance state: every member is static, and the only shared state is what the two
 * preference stores hold, so the order of saveAccessToken, saveAuth and the clear methods decides
 * which token the next request sends.
 */
public class LinkaMerchantAPIServiceImpl {
    /**
     * Sends a card source together with the current access token; it never calls check, so the
     * callback gets the raw Response whether the server accepted the card or not.
     */
    public static Call<LinkaAPIServiceResponse> add_card(final String source, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("add card");

        // The token is read when this method runs, not when the request is retried, so a token
        // saved after this point does not reach this Call.
        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().add_card(source, getAccessToken());
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                // A request that fails for good is reported as code -1 with a fixed message rather
                // than as a null response, so callers of this method need both onError and
                // onResponse.
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Registers the current user as a customer using only the stored access token; replies pass
     * straight to the callback without check.
     */
    public static Call<LinkaAPIServiceResponse> add_customer(final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("add customer");

        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().add_customer(getAccessToken());
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Asks for locks inside an area given by a centre latitude/longitude and a width/height, all
     * passed through unchanged.
     */
    public static Call<LinkaAPIServiceResponse.available_locksResponse> available_locks(final Context context, double latitude, double longitude, double width, double height, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("available locks");

        Call<LinkaAPIServiceResponse.available_locksResponse> call = LinkaAPIServiceManager.getInstanceMerchant().available_locks(getAccessToken(), latitude, longitude, width, height);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.available_locksResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.available_locksResponse> call, Response<LinkaAPIServiceResponse.available_locksResponse> response) {
                // Because error is true, a failed reply may show an AlertDialog on context before
                // the callback sees the response; the callback still runs in every case.
                check(response, true, context);
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.available_locksResponse> call, Throwable t) {
                // No dialog on a failed request here: the caller gets onResponse(null) and must
                // treat null as a network failure.
                callback.onResponse(null);
            }
        });
        return call;
    }

    /**
     * Returns true for success and false for an error, optionally showing a dialog. It asks
     * isSuccess on the body first, then isError on the error extracted from the response, then
     * whether both the body and the extracted error count as network errors. Any reply that
     * matches none of these returns true, so true does not by itself prove success. context is
     * used only when error is true, since only then is doErrors called.
     */
    public static boolean check(Response response, boolean error, Context context) {
        // Falls back to the application context so that a caller passing null still has a context
        // for doErrors.
        if (context == null) {
            context = LinkaAPIServiceConfig.getApplicationContext();
        }
        // A null response, as passed by some failure paths, is reported as false and shows no
        // dialog even when error is true.
        if (response == null) {
            return false;
        }
        LinkaAPIServiceResponse resp = null;
        // Only a body that is a LinkaAPIServiceResponse is examined; for any other body type resp
        // stays null and the outcome rests on the extracted error alone.
        if (response.body() instanceof LinkaAPIServiceResponse) {
            resp = (LinkaAPIServiceResponse) response.body();
        }
        // The error is extracted before the success test; a successful body still wins over it,
        // because isSuccess is checked first.
        LinkaAPIServiceResponse err = LinkaAPIServiceManager.extractErrorFromResponse(response);
        // Success short-circuits every later branch, so no dialog is shown for a successful body.
        if (LinkaAPIServiceResponse.isSuccess(resp)) {
            return true;
        }
        // A server-side error takes precedence over the network-error branch and is the object
        // passed to doErrors, so its message is what the user sees.
        if (LinkaAPIServiceResponse.isError(err)) {
            if (error) {
                doErrors(err, context);
            }
            return false;
        } else if (LinkaAPIServiceResponse.isNetworkError(resp) && LinkaAPIServiceResponse.isNetworkError(err)) {
            if (error) {
                doErrors(resp, context);
            }
            return false;
        }
        // Reached when the reply is neither a success nor an error of either kind.
        return true;
    }

    /**
     * Removes only the "access_token" key from the "LinkaAPIKit" file; the auth values kept in
     * Prefs stay put, so isLoggedIn can still be true afterwards.
     */
    public static void clearAccessToken() {
        // Needs LinkaAPIServiceConfig.applicationContext to be set before the first call, as do
        // every other method that reads or writes this file.
        SharedPreferences.Editor editor = LinkaAPIServiceConfig.applicationContext.getSharedPreferences("LinkaAPIKit", Context.MODE_PRIVATE).edit();
        editor.remove("access_token");
        // commit writes synchronously, so a getAccessToken or hasAccessToken call right after this
        // already sees the key gone.
        editor.commit();
    }

    /**
     * Removes the three values written by saveAuth; the access token in "LinkaAPIKit" is not
     * touched.
     */
    public static void clearAuth() {
        SharedPreferences.Editor edit = Prefs.edit();
        edit.remove("x-auth-token");
        edit.remove("x-user-id");
        edit.remove("user-email");
        edit.commit();
    }

    /**
     * Shows a single error dialog and returns true whenever a context is given, and returns false
     * with no dialog only when context is null. Which message is shown depends on the error: null
     * gives the check-internet string, a non-null message gives that text, and otherwise the
     * generic error string is used for both the title and the body.
     */
    public static boolean doErrors(LinkaAPIServiceResponse error, Context context) {
        if (context == null) {
            return false;
        }
        // A null error stands for "no usable reply", which is why the failure hooks of login_v3,
        // register and the password methods call this with null.
        if (error == null) {
            new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(R.string.check_internet).setNegativeButton(R.string.ok, null).show();
            return true;
        } else if (error.message != null) {
            new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(error.message).setNegativeButton(R.string.ok, null).show();
            return true;
        } else {
            new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(R.string.error).setNegativeButton(R.string.ok, null).show();
            return true;
        }
    }

    /**
     * Looks up a lock by the Linka's MAC address, which goes to the service as lock_serial_no
     * alongside the stored access token.
     */
    public static Call<LinkaMerchantlockAPIServiceResponse> fetch_lock(Linka linka, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("fetch_lock");
        String access_token = getAccessToken();
        // linka must be non-null; its MAC address is read before any request is built.
        String lock_serial_no = linka.getMACAddress();
        Call<LinkaMerchantlockAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().fetch_lock(access_token, lock_serial_no);
        call.enqueue(new BackoffCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaMerchantlockAPIServiceResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaMerchantlockAPIServiceResponse> call, Response<LinkaMerchantlockAPIServiceResponse> res) {
                LinkaMerchantlockAPIServiceResponse.Data data = null;
                // Uses the application context with error false, so no dialog is shown and check
                // only gates whether data is read from the body; the callback receives the full
                // response either way.
                if (check(res, false, LinkaAPIServiceConfig.getApplicationContext())) {
                    if (!(res == null || res.body() == null || res.body().data == null)) {
                        data = res.body().data;
                    }
                }
                callback.onResponse(res);
            }
        });
        return call;
    }

    /**
     * Posts the caller-built GeoAdd as the request body; no access token is added here, so geoAdd
     * must carry whatever the service needs.
     */
    public static Call<LinkaAPIServiceResponse> geo_add(final Context context, GeoAdd geoAdd, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("geo add");
        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().geo_add(geoAdd);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                // check runs with error false, so it never shows a dialog here and its result is
                // discarded; the reply reaches the callback unchanged.
                check(response, false, context);
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                callback.onResponse(null);
            }
        });
        return call;
    }

    /**
     * Fetches coordinates for one lock by serial number; a failed request is reported as
     * onResponse(null).
     */
    public static Call<LinkaAPIServiceResponse.geoCoordinatesResponse> geo_coordinates(final Context context, String lock_serial_no, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("geo coordinates");

        // The token is read but not kept, and the request built below sends only the serial
        // number.
        getAccessToken();
        Call<LinkaAPIServiceResponse.geoCoordinatesResponse> call = LinkaAPIServiceManager.getInstanceMerchant().geo_coordinates(lock_serial_no);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.geoCoordinatesResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.geoCoordinatesResponse> call, Response<LinkaAPIServiceResponse.geoCoordinatesResponse> response) {
                check(response, false, context);
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.geoCoordinatesResponse> call, Throwable t) {
                callback.onResponse(null);
            }
        });
        return call;
    }

    /**
     * Lists nearby bikeshare merchants around a point; unlike most requests it authenticates with
     * DataObjectsController's composed key rather than the access token.
     */
    public static Call<LinkaAPIServiceResponse.bikeshareListResponse> geo_merchant_list(double latitude, double longitude, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("geo_merchant_list");
        // composeKey is evaluated once, when the Call is built, so a retry reuses the same key.
        Call<LinkaAPIServiceResponse.bikeshareListResponse> call = LinkaAPIServiceManager.getInstanceMerchant().geo_merchant_list(DataObjectsController.getInstance().composeKey(), latitude, longitude);
        // The coordinates are written to the log at error level on every call.
        LogHelper.e("Fetch_merchants ", "latitude" + latitude + "longitude" + longitude);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.bikeshareListResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.bikeshareListResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.bikeshareListResponse> call, Response<LinkaAPIServiceResponse.bikeshareListResponse> res) {
                List<LinkaAPIServiceResponse.bikeshareListResponse.Data> data = null;
                // With error false no dialog appears; the data list is taken only when check
                // passes and the body and its data are non-null, while the callback always gets
                // res.
                if (check(res, false, LinkaAPIServiceConfig.getApplicationContext())) {
                    if (!(res == null || res.body() == null || res.body().data == null)) {
                        data = res.body().data;
                    }
                }
                callback.onResponse(res);
            }
        });
        return call;
    }

    /**
     * Requests the geoblocks visible to the current token; a failed reply may raise a dialog on
     * context because check runs with error true.
     */
    public static Call<LinkaAPIServiceResponse.geoblocksResponse> geoblocks(final Context context, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("geoblocks");

        Call<LinkaAPIServiceResponse.geoblocksResponse> call = LinkaAPIServiceManager.getInstanceMerchant().geoblocks(getAccessToken());
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.geoblocksResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.geoblocksResponse> call, Response<LinkaAPIServiceResponse.geoblocksResponse> response) {
                check(response, true, context);
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.geoblocksResponse> call, Throwable t) {
                callback.onResponse(null);
            }
        });
        return call;
    }

    /**
     * Returns an empty string, never null, when no token has been saved, so requests still send a
     * value; use hasAccessToken to tell absence apart from a stored value.
     */
    public static String getAccessToken() {
        return LinkaAPIServiceConfig.applicationContext.getSharedPreferences("LinkaAPIKit", Context.MODE_PRIVATE).getString("access_token", "");
    }

    /**
     * Returns the stored "x-user-id" from Prefs, or null when saveAuth has not stored one or
     * clearAuth removed it.
     */
    public static String getUserID() {
        Prefs.edit();
        String userID = Prefs.getString("x-user-id",null);
        if(userID==null){
            return null;
        }else {
            return Prefs.getString("x-user-id",null);
        }
    }

    /**
     * Takes no token, so it can run before login; a failure arrives as onError(-1, "Network
     * Error").
     */
    public static Call<LinkaAPIServiceResponse.AppVersionResponse> get_app_version(final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("get app version");

        Call<LinkaAPIServiceResponse.AppVersionResponse> call = LinkaAPIServiceManager.getInstanceMerchant().get_app_version();
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.AppVersionResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.AppVersionResponse> call, Throwable t) {
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.AppVersionResponse> call, Response<LinkaAPIServiceResponse.AppVersionResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Lists the saved cards for the current token; replies go to the callback without check.
     */
    public static Call<LinkaAPIServiceResponse.GetCardsResponse> get_cards(final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("get cards");

        Call<LinkaAPIServiceResponse.GetCardsResponse> call = LinkaAPIServiceManager.getInstanceMerchant().get_cards(getAccessToken());
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.GetCardsResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.GetCardsResponse> call, Throwable t) {
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.GetCardsResponse> call, Response<LinkaAPIServiceResponse.GetCardsResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Checks for the key's presence using a null default, unlike getAccessToken's empty-string
     * default, so a stored empty string still counts as having a token.
     */
    public static boolean hasAccessToken() {
        return LinkaAPIServiceConfig.applicationContext.getSharedPreferences("LinkaAPIKit", Context.MODE_PRIVATE).getString("access_token", null) != null;

    }

    /**
     * Looks only at "x-auth-token" in Prefs; the "LinkaAPIKit" access token plays no part, so the
     * two stores can disagree.
     */
    public static boolean isLoggedIn() {
        Prefs.edit();
        return Prefs.getString("x-auth-token",null) != null;
    }

    /**
     * Fetches pricing for one lock; context is accepted but not used by this method.
     */
    public static Call<LinkaAPIServiceResponse.lock_ratesResponse> lock_rates(final Context context, String lock_serial_no, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("lock rates");

        Call<LinkaAPIServiceResponse.lock_ratesResponse> call = LinkaAPIServiceManager.getInstanceMerchant().lock_rates(getAccessToken(), lock_serial_no);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.lock_ratesResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.lock_ratesResponse> call, Throwable t) {
                // The only failure path here that reports code 0 with a null message, so callbacks
                // must not assume a non-null message in onError.
                callback.onError(0, null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.lock_ratesResponse> call, Response<LinkaAPIServiceResponse.lock_ratesResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Sends email and password without a token and stores nothing from the reply; keeping the
     * session, for example through saveAuth or saveAccessToken, is left to the callback.
     */
    public static Call<LinkaAPIServiceResponse.LoginResponse> login_v3(final Context context, String email, String password, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("login");

        Call<LinkaAPIServiceResponse.LoginResponse> call = LinkaAPIServiceManager.getInstanceMerchant().login_v3(email, password);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.LoginResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.LoginResponse> call, Response<LinkaAPIServiceResponse.LoginResponse> response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.LoginResponse> call, Throwable t) {
                // Shows the check-internet dialog first, then reports -1, so the user sees a
                // message even if the callback shows nothing.
                doErrors(null, context);
                callback.onError(-1, "Network Error");
            }
        });
        return call;
    }

    /**
     * Sends the logout request and always drops the locally held auth values, whether the server
     * answered or the request failed.
     */
    public static Call<LinkaAPIServiceResponse> logout(final Context context, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("logout");

        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().logout();
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                check(response, true, context);
                // clearAuth runs after check and before the callback, so by the time the callback
                // runs, isLoggedIn is already false; the "LinkaAPIKit" access token is left in
                // place.
                clearAuth();
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                clearAuth();
                callback.onResponse(null);
            }
        });
        return call;
    }

    /**
     * Reports a maintenance message for a lock identified by serial number; no access token is
     * sent with this form.
     */
    public static Call<LinkaAPIServiceResponse> maintenance(String lock_serial_no, String message, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("maintenance");

        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().maintenance(lock_serial_no, message);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Same report keyed by lock number instead of serial; the fields are packed into a
     * MaintenanceNumber body that also carries the current access token.
     */
    public static Call<LinkaAPIServiceResponse> maintenance_with_number(int lock_number, String message, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("maintenance");

        LinkaMerchantAPIService.MaintenanceNumber obj = new LinkaMerchantAPIService.MaintenanceNumber();
        obj.access_token = getAccessToken();
        obj.lock_number = lock_number;
        obj.message = message;

        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().maintenance(obj);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Uploads one activity record for a lock. Every field comes from obj_activity except the token
     * and the email, and the email is read from the saved user profile.
     */
    public static Call<LinkaMerchantlockAPIServiceResponse> merchant_activities(LinkaMerchantActivity obj_activity, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("merchant_activities");

        String access_token = getAccessToken();
        // loadUserProfile must return a profile here, since its email is dereferenced directly.
        String email = PreferenceStore.loadUserProfile().email;
        String lock_serial_no = obj_activity.lock_serial_no;
        Call<LinkaMerchantlockAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().merchant_activities(access_token, lock_serial_no, email, obj_activity.platform, obj_activity.os_version, obj_activity.fw_version, obj_activity.api_version, obj_activity.pac, obj_activity.actuations, obj_activity.temperature, obj_activity.battery_percent, obj_activity.msg_desc, obj_activity.latitude, obj_activity.longitude, obj_activity.linka_activity_status);
        call.enqueue(new BackoffCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaMerchantlockAPIServiceResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaMerchantlockAPIServiceResponse> call, Response<LinkaMerchantlockAPIServiceResponse> res) {
                LinkaMerchantlockAPIServiceResponse.Data data = null;
                // Only reads data when check passes, with error false so nothing is shown; the
                // callback gets res regardless.
                if (check(res, false, LinkaAPIServiceConfig.getApplicationContext())) {
                    if (!(res == null || res.body() == null || res.body().data == null)) {
                        data = res.body().data;
                    }
                }
                callback.onResponse(res);
            }
        });
        return call;
    }

    /**
     * Fetches a merchant by bikeshare id; no token is sent.
     */
    public static Call<LinkaAPIServiceResponse.MerchantInfoResponse> merchant_info(String bikeshareID, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("merchant info");

        Call<LinkaAPIServiceResponse.MerchantInfoResponse> call = LinkaAPIServiceManager.getInstanceMerchant().merchant_info(bikeshareID);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.MerchantInfoResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.MerchantInfoResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.MerchantInfoResponse> call, Response<LinkaAPIServiceResponse.MerchantInfoResponse> res) {
                // HomeScreenActivity.instance is passed as the context, but with error false check
                // never calls doErrors, so no dialog is shown and the instance is not needed for
                // one.
                check(res, false, HomeScreenActivity.instance);
                callback.onResponse(res);
            }
        });
        return call;
    }

    /**
     * Fetches payment settings for the current token and hands the raw reply to the callback after
     * a silent check.
     */
    public static Call<LinkaAPIServiceResponse.MerchantPaymentInfoResponse> merchant_payment_info(final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("merchant payment info");
        Call<LinkaAPIServiceResponse.MerchantPaymentInfoResponse> call = LinkaAPIServiceManager.getInstanceMerchant().merchant_payment_info(getAccessToken());
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.MerchantPaymentInfoResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.MerchantPaymentInfoResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.MerchantPaymentInfoResponse> call, Response<LinkaAPIServiceResponse.MerchantPaymentInfoResponse> res) {
                check(res, false, HomeScreenActivity.instance);
                callback.onResponse(res);
            }
        });
        return call;
    }

    /**
     * Sends only the access token; context is accepted but unused, and failure gives
     * onResponse(null).
     */
    public static Call<LinkaAPIServiceResponse> pay_as_you_go(final Context context, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("pay as you go");

        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().pay_as_you_go(getAccessToken());
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Posts the Register body and logs its email field first, so register must be non-null.
     */
    public static Call<LinkaAPIServiceResponse.RegisterResponse> register(final Context context, LinkaAPIServiceJSON.Register register, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("register: " + register.email);

        Call<LinkaAPIServiceResponse.RegisterResponse> call = LinkaAPIServiceManager.getInstanceMerchant().register_v2(register);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.RegisterResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.RegisterResponse> call, Throwable t) {
                doErrors(null, context);
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.RegisterResponse> call, Response<LinkaAPIServiceResponse.RegisterResponse> response) {
                // With error true, a rejected sign-up shows the server's message before the
                // callback runs.
                check(response, true, context);
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Wraps the card token and the access token in a DeleteCard body; failure is reported as
     * onError(-1, "Network Error").
     */
    public static Call<LinkaAPIServiceResponse> remove_card(String token, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("remove card");

        LinkaMerchantAPIService.DeleteCard payload = new LinkaMerchantAPIService.DeleteCard();
        payload.source = token;
        payload.access_token = getAccessToken();

        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().remove_card(payload);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Starts a rental from a numeric PIN, attaching the last known location when one exists. The
     * Call is built from the parsed PIN, a command code, the location, the token, the card source
     * and a fixed trailing 2.
     */
    public static Call<LinkaAPIServiceResponse.rentalResponse> rentLockWithPin(final Context context, String pin, int command, String cardSource, final ResponseCallback callback) {

        // Both coordinates stay at 999 unless the location service exists and has a last fix; a
        // partial fix is not possible, since both are set together.
        double lat = 999, lng = 999;
        Location loc = null;
        if (AppLocationService.getInstance() != null) {
            loc = AppLocationService.getInstance().getLastLocation();
            if (loc != null) {
                lat = loc.getLatitude();
                lng = loc.getLongitude();
            }
        }

        // An empty PIN returns null at once: no request is made and the callback is never invoked,
        // so callers must check for a null Call.
        if(pin.equals("")) return null ;
        // The PIN must be all digits, as parseInt throws NumberFormatException otherwise; leading
        // zeros are lost, for example "0425" is sent as 425.
        int pinNumber = Integer.parseInt(pin);
        LinkaAPIServiceConfig.log("rental with pin");
        // Longitude is passed before latitude, each turned into text with String.valueOf, for
        // example 999.0 when there is no fix.
        Call<LinkaAPIServiceResponse.rentalResponse> call = LinkaAPIServiceManager.getInstanceMerchant().rental(pinNumber, command, String.valueOf(lng), String.valueOf(lat), getAccessToken(), cardSource, 2);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.rentalResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.rentalResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.rentalResponse> call, Response<LinkaAPIServiceResponse.rentalResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Same rental flow keyed by a QR code string, which is sent as is with no parsing or empty
     * check.
     */
    public static Call<LinkaAPIServiceResponse.rentalResponse> rentLockWithQR(final Context context, String qr_code, int command, String cardSource, final ResponseCallback callback) {

        double lat = 999, lng = 999;
        // Unlike rentLockWithPin, this reads the location service instance without a null test, so
        // the service must already exist when this is called.
        Location loc = AppLocationService.getInstance().getLastLocation();
        if (loc != null) {
            lat = loc.getLatitude();
            lng = loc.getLongitude();
        }

        LinkaAPIServiceConfig.log("rental with qr");

        // The argument order matches the PIN variant, longitude before latitude, with the same
        // trailing 2.
        Call<LinkaAPIServiceResponse.rentalResponse> call = LinkaAPIServiceManager.getInstanceMerchant().rental(qr_code, command, String.valueOf(lng), String.valueOf(lat), getAccessToken(), cardSource, 2);

        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.rentalResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.rentalResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.rentalResponse> call, Response<LinkaAPIServiceResponse.rentalResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Fetches details of one rental by id through the rental_history endpoint; with error false no
     * dialog is shown.
     */
    public static Call<LinkaAPIServiceResponse.rentalDetailsResponse> rental_info(final Context context, String rental_id, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("rental info");

        Call<LinkaAPIServiceResponse.rentalDetailsResponse> call = LinkaAPIServiceManager.getInstanceMerchant().rental_history(getAccessToken(), rental_id);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.rentalDetailsResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.rentalDetailsResponse> call, Response<LinkaAPIServiceResponse.rentalDetailsResponse> response) {
                check(response, false, context);
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.rentalDetailsResponse> call, Throwable t) {
                callback.onResponse(null);
            }
        });
        return call;
    }

    /**
     * Asks the server to email a reset code. The first argument is the fixed string
     * "request_reset_password_code", passed through to the service.
     */
    public static Call<LinkaAPIServiceResponse> request_reset_password_code(final Context context, String email, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("reset password code");
        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().request_reset_password_code("request_reset_password_code", email);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                doErrors(null, context);
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> res) {
                // A rejected request, such as an unknown email, shows the server's message,
                // because check runs with error true.
                check(res, true, context);
                callback.onResponse(res);
            }
        });
        return call;
    }

    /**
     * Re-sends a verification email for the address. It sends the current token, which is empty
     * when none is saved, and a fixed client-id string; failure shows the check-internet dialog
     * and then reports -1.
     */
    public static Call<LinkaAPIServiceResponse.LoginResponse> resend_email(final Context context, String email, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("resend email");

        Call<LinkaAPIServiceResponse.LoginResponse> call = LinkaAPIServiceManager.getInstanceMerchant().resend_email(email, getAccessToken(), "YOUR_CLIENT_ID");
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.LoginResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.LoginResponse> call, Response<LinkaAPIServiceResponse.LoginResponse> response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.LoginResponse> call, Throwable t) {
                doErrors(null, context);
                callback.onError(-1, "Network Error");
            }
        });
        return call;
    }

    /**
     * Reserves a lock by serial number; context is unused and every reply, success or not, goes to
     * the callback without check.
     */
    public static Call<LinkaAPIServiceResponse> reserveBike(final Context context, String lockSerialNo, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("reserve Bike");
        // Sends the lock serial number and access token. The trailing 1 is passed through unchanged.
        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().reserve_lock(lockSerialNo, getAccessToken(), 1);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Completes a reset with the emailed code and the new password twice; matching the two
     * passwords is not checked here and is left to the server or the caller.
     */
    public static Call<LinkaAPIServiceResponse> reset_password(final Context context, String code, String newPassword, String newConfirmPassword, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("reset password");

        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().reset_password("reset_password", code, newPassword, newConfirmPassword);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                doErrors(null, context);
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                check(response, true, context);
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Fetches route history for the current token; the reply is typed as rentalResponse and an
     * error reply may show a dialog because check runs with error true.
     */
    public static Call<LinkaAPIServiceResponse.rentalResponse> route_history(final Context context, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("route history");

        Call<LinkaAPIServiceResponse.rentalResponse> call = LinkaAPIServiceManager.getInstanceMerchant().route_history(getAccessToken());
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.rentalResponse>() {
            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.rentalResponse> call, Response<LinkaAPIServiceResponse.rentalResponse> response) {
                check(response, true, context);
                callback.onResponse(response);
            }

            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.rentalResponse> call, Throwable t) {
                callback.onResponse(null);
            }
        });
        return call;
    }

    /**
     * Overwrites any earlier token; every request built afterwards reads the new value through
     * getAccessToken.
     */
    public static void saveAccessToken(String token) {
        SharedPreferences.Editor editor = LinkaAPIServiceConfig.applicationContext.getSharedPreferences("LinkaAPIKit", Context.MODE_PRIVATE).edit();
        editor.putString("access_token", token);
        editor.commit();
    }

    /**
     * Writes all three values in one synchronous commit, so isLoggedIn and getUserID see them as
     * soon as this returns; a null token would leave isLoggedIn false.
     */
    public static void saveAuth(String token, String uid, String email) {
        SharedPreferences.Editor edit = Prefs.edit();
        edit.putString("x-auth-token", token);
        edit.putString("x-user-id", uid);
        edit.putString("user-email", email);
        edit.commit();
    }

    /**
     * Sends only the access token; context is unused and replies pass straight to the callback.
     */
    public static Call<LinkaAPIServiceResponse> subscription(final Context context, final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("subscription");

        Call<LinkaAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().subscription(getAccessToken());
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse> call, Response<LinkaAPIServiceResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Checks the stored token against the server; check runs silently, so an invalid token shows
     * no dialog and the caller must inspect the response.
     */
    public static Call<LinkaMerchantAPIServiceResponse> test_access_token(final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("test_access_token");

        String access_token = getAccessToken();
        Call<LinkaMerchantAPIServiceResponse> call = LinkaAPIServiceManager.getInstanceMerchant().test_access_token(access_token);
        call.enqueue(new BackoffCallback<LinkaMerchantAPIServiceResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaMerchantAPIServiceResponse> call, Throwable t) {
                callback.onError(-1, "Network Error");
            }

            @Override
            public void onResponse(Call<LinkaMerchantAPIServiceResponse> call, Response<LinkaMerchantAPIServiceResponse> res) {
                check(res, false, LinkaAPIServiceConfig.getApplicationContext());
                callback.onResponse(res);
            }
        });
        return call;
    }

    /**
     * Second step of pairing, called from tryPreparePairingUpV2 only after a key was obtained. It
     * reports progress step 1, gets a LockController bound to linka, initializes it, stores the
     * admin keys on linka, then reports a result with error code 0 and hands the controller to
     * successCallback.
     */
    static void tryPairupV2(LinkaMerchantlock.LinkaMerchantlockAccessKey accessKey, final Linka linka, final LinkaMerchantAPICallbacks linkaMerchantAPICallbacks) {
        linkaMerchantAPICallbacks.progressCallback(true, 1);

        LockController lock;
        // A new controller is created only when AppDelegate holds none, and it is not stored back
        // into AppDelegate, so a later pairing builds another one.
        if (AppDelegate.lockController == null)
            lock = new LockController(LinkaAPIServiceConfig.getApplicationContext(), linka, null, LocksController.getInstance().lockBLEServiceProxy);
        else {
            lock = AppDelegate.lockController;
            // Reusing the shared controller rebinds it to this linka, so any lock it served before
            // is dropped from it.
            lock.changeLinkaForThisLockController(LinkaAPIServiceConfig.getApplicationContext(), linka, null, LocksController.getInstance().lockBLEServiceProxy);
        }
        // initialize runs before the admin keys are set on linka.
        lock.initialize();
        // Two keys are taken from the access key, the getAdminKey_2 value and the getV2_AdminKey_2
        // value, and written into the Linka object.
        linka.setAdminKeys(accessKey.getAdminKey_2(), accessKey.getV2_AdminKey_2());


        // On success the callback is reached with isLinkKeyExists true, isResult false and code 0,
        // before successCallback, so listeners see both calls in that order.
        linkaMerchantAPICallbacks.callback(linka, true, false, 0);

        linkaMerchantAPICallbacks.successCallback(lock);
    }

    /**
     * First step of pairing: builds a Linka from the id, reports progress step 0 and asks
     * LinkaMerchantlock for an access key. A non-zero error code ends the flow with a single
     * callback call; otherwise tryPairupV2 continues it.
     */
    public static void tryPreparePairingUpV2(String quamerixID, final LinkaMerchantAPICallbacks linkaMerchantAPICallbacks) {
        // The same quamerixID is passed as both of the first two arguments, and the lock is named
        // "Lock 1".
        final Linka linka = Linka.makeLinka(quamerixID, quamerixID, "Lock 1");

        linkaMerchantAPICallbacks.progressCallback(true, 0);

        LinkaMerchantlock.createAccessKey(linka, new LinkaMerchantlock.LinkaMerchantlockCallback() {
            @Override
            public void onObtain(LinkaMerchantlock.LinkaMerchantlockAccessKey accessKey, boolean isLinkKeyExists, boolean isResult, int errCode) {
                // On failure the flags and code from createAccessKey are passed on unchanged, and
                // neither progress step 1 nor successCallback happens.
                if (errCode != 0) {
                    linkaMerchantAPICallbacks.callback(linka, isLinkKeyExists, isResult, errCode);
                    return;
                }
                tryPairupV2(accessKey, linka, linkaMerchantAPICallbacks);
            }
        });
    }

    /**
     * Fetches the user's state with the current token and a fixed second argument of 1; failure
     * gives onResponse(null).
     */
    public static Call<LinkaAPIServiceResponse.user_stateResponse> user_state(final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("user State");

        Call<LinkaAPIServiceResponse.user_stateResponse> call = LinkaAPIServiceManager.getInstanceMerchant().user_state(getAccessToken(), 1);
        call.enqueue(new BackoffCallback<LinkaAPIServiceResponse.user_stateResponse>() {
            @Override
            public void onFailedAfterRetry(Call<LinkaAPIServiceResponse.user_stateResponse> call, Throwable t) {
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call<LinkaAPIServiceResponse.user_stateResponse> call, Response<LinkaAPIServiceResponse.user_stateResponse> response) {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Just delegates to test_access_token, so it shares its silent check and its onError(-1)
     * failure; both methods write a log line.
     */
    public static Call<LinkaMerchantAPIServiceResponse> view_merchant(final ResponseCallback callback) {
        LinkaAPIServiceConfig.log("view_merchant");
        return test_access_token(callback);
    }

    /**
     * Receives pairing results. progressCallback gets step 0 and then step 1, callback reports the
     * outcome with its flags and error code, and successCallback delivers the controller only on
     * success.
     */
    public interface LinkaMerchantAPICallbacks {
        /**
         * Called once per pairing attempt; err_code is non-zero exactly when createAccessKey
         * reported an error, and 0 on the success path.
         */
        void callback(Linka linka, boolean isLinkKeyExists, boolean isResult, int err_code);

        /**
         * isProgress is always true in the shown calls; step is 0 while the key is requested and 1
         * when pairing starts.
         */
        void progressCallback(boolean isProgress, int step);

        /**
         * Receives the initialized controller, which may be the shared AppDelegate instance
         * rebound to the new lock.
         */
        void successCallback(LockController lock);
    }
}
