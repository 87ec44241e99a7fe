/*
 * Holds the result of fetch_lock and merchant_activities: a data object with a lock's name and its
 * older and v2 access keys.
 */
package com.quamerix.lockapp.aos.module.api;

public class LinkaMerchantlockAPIServiceResponse extends LinkaAPIServiceResponse {
    public Data data;

    public static class Data {
        /**
         * The registration flags start false and stay false when the response omits them.
         */
        public boolean is_key_registered = false;
        public boolean is_key_revoked = false;

        public String name;
        public String access_key_admin;
        public String access_key_admin_2;
        public String access_key_user;
        public String access_key_user_2;

        public String v2_access_key_admin;
        public String v2_access_key_admin_2;
        public String v2_access_key_user;
        public String v2_access_key_user_2;


    }

}
