/*
 * Host-supplied source of the API keys, the button flag, the last known location and the device
 * id. LinkaAPIServiceConfig forwards its location and id queries here.
 */
package com.quamerix.lockapp.aos.module.api;

import android.location.Location;

public interface LinkaMerchantAPIProtocol {
    String LinkaMerchantAPI_getAPIKey();
    String LinkaMerchantAPI_getSecretKey();
    boolean LinkaMerchantAPI_getIsButtonUsed();
    Location getLastKnownLocation();
    String getSecureAndroidId();
}
