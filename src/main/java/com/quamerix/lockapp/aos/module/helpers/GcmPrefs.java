/*
 * Keeps the saved gcm_registration_id in a static field, which stays empty until
 * loadRegistrationId runs or when none is stored.
 */
package com.quamerix.lockapp.aos.module.helpers;

import com.pixplicity.easyprefs.library.Prefs;

public class GcmPrefs {


    public static String registrationId = "";

    public static void loadRegistrationId(){
        registrationId = Prefs.getString("gcm_registration_id", "");
    }
}
