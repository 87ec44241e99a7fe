/*
 * Fetches a lock's access keys from the merchant API and passes them to a callback.
 * createAccessKey hands the lock to fetch_lock, and when the response data reports a registered,
 * unrevoked key it builds a LinkaMerchantlockAccessKey from that data. Every other outcome reaches
 * the callback as a null key with a status code. The key holder keeps eight strings: plain and v2
 * admin and user keys, plus a second set of each.
 */
package com.quamerix.lockapp.aos.module.model;

import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantlockAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;

import retrofit2.Response;

public class LinkaMerchantlock{

    /**
     * The fields are package-private and default to empty strings; only the two second admin keys
     * have getters.
     */
    public static class LinkaMerchantlockAccessKey {
        String adminKey = "";
        String userKey = "";
        String adminKey2 = "";
        String userKey2 = "";
        String v2AdminKey = "";
        String v2UserKey = "";
        String v2AdminKey2 = "";
        String v2UserKey2 = "";

        /**
         * Each field is copied only when the response value is non-null, so a missing key stays an
         * empty string and no field is ever null.
         */
        public static LinkaMerchantlockAccessKey makeLinkaMerchantlockAccessKey(LinkaMerchantlockAPIServiceResponse.Data data) {
            LinkaMerchantlockAccessKey accessKey =  new LinkaMerchantlockAccessKey();

            if (data.access_key_admin != null) {
                accessKey.adminKey = data.access_key_admin;
            }
            if (data.access_key_user != null) {
                accessKey.userKey = data.access_key_user;
            }

            if (data.access_key_admin_2 != null) {
                accessKey.adminKey2 = data.access_key_admin_2;
            }
            if (data.access_key_user_2 != null) {
                accessKey.userKey2 = data.access_key_user_2;
            }

            if (data.v2_access_key_admin != null) {
                accessKey.v2AdminKey = data.v2_access_key_admin;
            }
            if (data.v2_access_key_user != null) {
                accessKey.v2UserKey = data.v2_access_key_user;
            }

            if (data.v2_access_key_admin_2 != null) {
                accessKey.v2AdminKey2 = data.v2_access_key_admin_2;
            }
            if (data.v2_access_key_user_2 != null) {
                accessKey.v2UserKey2 = data.v2_access_key_user_2;
            }
            return accessKey;
        }

        public String getAdminKey_2() {
            return adminKey2;
        }

        public String getV2_AdminKey_2() {
            return v2AdminKey2;
        }
    }

    /**
     * On success, onObtain gets the key with isLinkKeyExists true and errorCode 0. On failure,
     * including a key that is not registered or is revoked, it gets a null key, false and the HTTP
     * status, or -1 when there is no response. isResult is always true.
     */
    public static void createAccessKey(Linka lock, final LinkaMerchantlockCallback callback) {


        LinkaMerchantAPIServiceImpl.fetch_lock(lock, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {
                 if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    LinkaMerchantlockAPIServiceResponse linkaResponse = response.body();
                    // only registered keys that are not revoked are handed on
                    if ( linkaResponse!= null && linkaResponse.data != null && linkaResponse.data.is_key_registered &&
                            !linkaResponse.data.is_key_revoked) {
                        LinkaMerchantlockAccessKey linkaMerchantlockAccessKey = LinkaMerchantlockAccessKey.makeLinkaMerchantlockAccessKey(linkaResponse.data);
                        callback.onObtain(linkaMerchantlockAccessKey, true, true, 0);
                    } else {
                        // Reached when check passed but the body or its data is missing, or the
                        // key is unregistered or revoked; the code passed on is the status of that
                        // same accepted response.
                        callback.onObtain(null, false, true, response.code());
                    }
                } else {
                    // A null response has no status code to give, so -1 is passed, the same value
                    // onError uses.
                    if (response != null) {
                        callback.onObtain(null, false, true, response.code());
                    } else {
                        callback.onObtain(null, false, true, -1);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onObtain(null, false, true, -1);
            }
        });
    }

    /**
     * Each branch of createAccessKey calls this once; accessKey is null whenever isLinkKeyExists
     * is false, so implementers must check the flag before using the key.
     */
    public interface LinkaMerchantlockCallback {
        public void onObtain(LinkaMerchantlockAccessKey accessKey, boolean isLinkKeyExists, boolean isResult, int errorCode);
    }
}
