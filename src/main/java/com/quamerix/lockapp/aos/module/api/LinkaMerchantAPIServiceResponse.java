/*
 * Holds the token record returned by test_access_token. It adds a data object to the fields
 * inherited from LinkaAPIServiceResponse, and its timestamps stay raw strings.
 */
package com.quamerix.lockapp.aos.module.api;

public class LinkaMerchantAPIServiceResponse extends LinkaAPIServiceResponse {
    public Data data;

    public static class Data {
        public String _id;
        public String access_token;
        public String access_token_expireAt;
        public String createdAt;
        public String modifiedAt;
        public String name;
        public int access_count;
        public String api_key;
        public boolean is_suspended;

    }

}
