/*
 * Models a response whose data is a list of lock records. Each record carries the lock's position,
 * its state flags, its owning merchant id and its master, admin and user access keys.
 */
package com.quamerix.lockapp.aos.module.api;

import java.util.ArrayList;
import java.util.List;

public class LinkaMerchantlockListAPIServiceResponse extends LinkaAPIServiceResponse {
    public List<Data> data;
    /**
     * Starts with an empty list so data is non-null when the response has no data key. An explicit
     * JSON null would still replace it with null.
     */
    public LinkaMerchantlockListAPIServiceResponse () {
        data = new ArrayList<>();
    }
    public static class Data {
        public String _id;
        public boolean is_key_registered = false;
        public boolean is_key_revoked = false;
        public boolean is_locked;
        public boolean is_suspended;
        public boolean removed;
        /**
         * Coordinates are primitives, so a missing key leaves them at 0.0 rather than null.
         */
        public double latitude;
        public double longitude;

        public String lock_serial_no;
        public String merchant_id;
        public String name;

        public String access_key_master;
        public String access_key_master_2;
        public String access_key_admin;
        public String access_key_admin_2;
        public String access_key_user;
        public String access_key_user_2;
        public String createdAt;
        public String modifiedAt;

    }

}
