/*
 * Fixed configuration values: merchant API credentials and an access token, two colors as
 * six-digit hex without a leading '#', a home latitude and longitude, and two prices.
 */
package com.quamerix.lockapp.aos.module.model;

public class Environment {

    public static final String LinkaMerchantAPIKey =  "YOUR_MERCHANT_API_KEY";
    public static final String LinkaMerchantSecretKey = "YOUR_MERCHANT_SECRET_KEY";
    public static final String access_token = "YOUR_ACCESS_TOKEN";
    public static final String color1 = "fdfdfd";
    public static final String color2 = "00afe5";	// #00afe5

    public static final double homeLocationLatitude = 22.265865;
    public static final double homeLocationLongitude = 114.139500;
    public static final double monthlyPrice = 10;
    public static final double pricePer30min = 1.5;


}
