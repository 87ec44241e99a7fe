/*
 * Records lock events as persisted ActiveAndroid rows and uploads them to the merchant API.
 * saveLinkaMerchantActivity reads the last known location, writes it onto the lock and saves the
 * lock. It then calls sendActivity, which copies the lock's state into a new activity row, derives
 * a message and an alarm flag from the event type, saves the row, posts LINKA_ACTIVITY_ON_CHANGE
 * on the default EventBus and starts the upload. removeAllActivitiesForLinka deletes a lock's
 * stored rows, and the nested enum maps event types to the integers kept in linka_activity_status.
 */
package com.quamerix.lockapp.aos.module.model;

import android.location.Location;
import android.os.Build;

import de.greenrobot.event.EventBus;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantlockAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;

import java.io.Serializable;

import retrofit2.Response;

public class LinkaMerchantActivity extends Model implements Serializable {
    /**
     * Posted as a plain string after each new activity is saved, so subscribers must listen for
     * this String value.
     */
    public static final String LINKA_ACTIVITY_ON_CHANGE = "LINKA_ACTIVITY_ON_CHANGE";

    public long linka_id = 0;
    public String linka_uuid = "";
    public String lock_serial_no = "";
    public String platform = "Android";
    public String os_version = "";
    public String fw_version = "";
    public String api_version = "";
    public int pac = 0;
    public long actuations = 0;
    public double temperature = -100;
    public int battery_percent = 0;

    public int linka_activity_status = 0;
    public String msg_desc = "";
    public String latitude = "";
    public String longitude = "";
    public boolean alarm = false;

    private static String capitalizeFirst(String s) {
        // check for null or blank string
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // already capitalized
        if (Character.isUpperCase(first)) {
            return s;
        // capitalize it
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Combines Build.MANUFACTURER and Build.MODEL without repeating the maker name: manufacturer
     * "maker" with model "maker One" gives "Maker One", and model "One" also gives "Maker One",
     * built from the capitalized manufacturer, a space and the model.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    static boolean sendActivity(Linka linka, LinkaMerchantActivityType linkaActivityType, Double latitude, Double longitude) {
        LinkaMerchantActivity activity =  new LinkaMerchantActivity();
        activity.linka_id = linka.getId();
        activity.lock_serial_no = linka.lock_mac_address;
        activity.linka_uuid = AppDelegate.getInstance().getAndroidId();
        activity.os_version = Build.VERSION.RELEASE;
        activity.fw_version = linka.fw_version;
        activity.api_version = "1.7.1";
        activity.platform = getDeviceName();
        activity.pac = linka.pac;
        activity.actuations = linka.actuations;
        activity.temperature = linka.temperature;
        activity.battery_percent = linka.batteryPercent;

        // Types with no branch here, such as isUnknown, isConnected, isRenamed or isSystem, leave
        // msg_desc empty; the battery messages embed the percent copied above, so 15 gives
        // "Battery low at 15%".
        String msg_desc = "";
        if (linkaActivityType.getValue() == LinkaMerchantActivityType.isLocked.getValue()) {
            msg_desc ="Locked";
        } else if (linkaActivityType.getValue() == LinkaMerchantActivityType.isUnlocked.getValue()) {
            msg_desc ="Unlocked";
        } else if  (linkaActivityType.getValue() == LinkaMerchantActivityType.isBatteryLow.getValue()) {
            msg_desc ="Battery low at "+activity.battery_percent + "%";
        } else if (linkaActivityType.getValue() == LinkaMerchantActivityType.isBatteryCriticallyLow.getValue()) {
            msg_desc ="Battery critically low at "+activity.battery_percent + "%";
        } else if (linkaActivityType.getValue() == LinkaMerchantActivityType.isTamperAlert.getValue()) {
            msg_desc ="Tamper Alert";
        } else if (linkaActivityType.getValue() == LinkaMerchantActivityType.isBackInRange.getValue()) {
            msg_desc ="Back in Range";
        } else if (linkaActivityType.getValue() == LinkaMerchantActivityType.isOutOfRange.getValue()) {
            msg_desc ="Out of Range";
        } else if (linkaActivityType.getValue() == LinkaMerchantActivityType.isStalled.getValue()) {
            msg_desc ="Stalled";
        } else if (linkaActivityType.getValue() == LinkaMerchantActivityType.isLockJam.getValue()) {
            msg_desc ="Lock Jam";
        }
        activity.msg_desc = msg_desc;



        // saveLinkaMerchantActivity uses a 0/0 position to mean no known location, so it is stored
        // as empty strings rather than "0.0".
        if (latitude == 0 && longitude == 0) {
            activity.latitude = "";
            activity.longitude = "";
        } else {
            activity.latitude = ""+latitude;
            activity.longitude = ""+longitude;
        }
        activity.linka_activity_status = linkaActivityType.getValue();
        // alarm stays false for lock, unlock and the types that have no message; tamper raises it
        // only when the lock's tamper siren setting is on, and the battery, range, stall and jam
        // types always raise it.
        if (linkaActivityType == LinkaMerchantActivityType.isTamperAlert) {
            if (linka.settings_tamper_siren) {
                activity.alarm = true;
            }
        }
        if (linkaActivityType == LinkaMerchantActivityType.isBatteryLow) {
            activity.alarm = true;
        }
        if (linkaActivityType == LinkaMerchantActivityType.isBatteryCriticallyLow) {
            activity.alarm = true;
        }
        if (linkaActivityType == LinkaMerchantActivityType.isBackInRange) {
            activity.alarm = true;
        }
        if (linkaActivityType == LinkaMerchantActivityType.isOutOfRange) {
            activity.alarm = true;
        }
        if (linkaActivityType == LinkaMerchantActivityType.isStalled) {
            activity.alarm = true;
        }
        if (linkaActivityType == LinkaMerchantActivityType.isLockJam) {
            activity.alarm = true;
        }

        // The activity is stored and the change event posted before the upload starts, so
        // listeners do not wait for the server.
        activity.save();
        EventBus.getDefault().post(LINKA_ACTIVITY_ON_CHANGE);

        // The upload callbacks are empty, so the row saved above is left unchanged whatever the
        // server answers, and true is returned whatever the upload's outcome.
        LinkaMerchantAPIServiceImpl.merchant_activities(activity, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
        return true;
    }


    /**
     * Deletes every stored activity whose linka_id equals this lock's id, and returns true without
     * checking how many rows were removed.
     */
    public static boolean removeAllActivitiesForLinka(Linka linka) {
        new Delete().from(LinkaMerchantActivity.class).where("linka_id = ?", linka.getId()).execute();
        return true;
    }

    public static boolean saveLinkaMerchantActivity(Linka linka, LinkaMerchantActivityType linkaActivityType) {
        // With no last location, latitude and longitude stay 0, which both this method and
        // sendActivity treat as having no position.
        Location location = AppLocationService.getInstance().getLastLocation();

        double latitude = 0;
        double longitude = 0;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        if (latitude == 0 && longitude == 0) {
            linka.latitude = "";
            linka.longitude = "";
        } else {
            linka.latitude = ""+latitude;
            linka.longitude = ""+longitude;
        }

        // The lock is saved with its new position before the activity is built, so the stored lock
        // and the activity row carry the same coordinates.
        linka.save();
        return sendActivity(linka, linkaActivityType, latitude, longitude);
    }

    public enum LinkaMerchantActivityType {
        isUnknown (0),
        isConnected (1),
        isDisconnected (2),
        isRenamed (3),
        isLocked (4),
        isUnlocked (5),
        isBatteryLow (6),
        isBatteryCriticallyLow (7),
        isTamperAlert (8),
        isSystem (9),
        isOutOfRange (10),
        isBackInRange (11),
        isStalled (12),
        isLockJam (13);


        private int value;

        private LinkaMerchantActivityType(int value) {
            this.value = value;
        }

        /**
         * Searches every constant in turn; an int with no matching constant, such as 14 or -1,
         * returns null, so callers must handle that case.
         */
        public static LinkaMerchantActivityType fromInt(int activityType) {
            for (LinkaMerchantActivityType type : LinkaMerchantActivityType.values()) {
                if (type.getValue() == activityType) {
                    return type;
                }
            }
            return null;
        }

        public int getValue() {
            return this.value;
        }
    }
}
