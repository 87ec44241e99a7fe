/*
 * Request body for registering a user, with nested profile fields.
 */
package com.quamerix.lockapp.aos.module.api;

public class LinkaAPIServiceJSON {

    public static class Register {
        public class Profile {
            public String first_name;
            public String last_name;
            public String name;
            public String phone;
        }
        public Profile profile;
        public String access_token;
        public String email;
        public String password;
        public String role;

        /**
         * The role is fixed and profile is pre-created, so callers can set profile fields
         * directly.
         */
        public Register() {
            role = "linka-go";
            profile = new Profile();
        }
    }
}
