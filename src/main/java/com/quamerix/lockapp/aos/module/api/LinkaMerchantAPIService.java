/*
 * Declares the Retrofit endpoints the merchant app calls on its backend: account sign-up, login
 * and password reset, rentals, lock keys and activity logs, geofence data, and saved payment
 * cards. Retrofit generates the implementation, and each method returns a Call that does nothing
 * until it is executed or enqueued. Most requests are form-encoded and carry the access token as
 * an ordinary form field rather than a header. The few JSON-body requests use the nested
 * DeleteCard and MaintenanceNumber classes or imported data objects, with Gson annotations naming
 * the keys.
 */
package com.quamerix.lockapp.aos.module.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quamerix.lockapp.aos.module.dataobjects.GeoAdd;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface LinkaMerchantAPIService {
    /**
     * Sends the whole Register object as the JSON request body instead of form fields.
     */
    @POST("/api/register_v2")
    Call<LinkaAPIServiceResponse.RegisterResponse> register_v2(@Body LinkaAPIServiceJSON.Register data);

    /**
     * The reset code request and the reset itself post to the same path; the server can only tell
     * them apart by the value passed in "action".
     */
    @FormUrlEncoded
    @POST("/api/resetpassword/reset")
    Call <LinkaAPIServiceResponse> request_reset_password_code(@Field ("action") String action,@Field ("email") String email);

    /**
     * Sends the new password twice, as new_password and new_confirm_password.
     */
    @FormUrlEncoded
    @POST("/api/resetpassword/reset")
    Call <LinkaAPIServiceResponse> reset_password(@Field ("action") String action,
                                                  @Field ("code") String code,
                                                  @Field ("new_password") String new_password,
                                                  @Field ("new_confirm_password") String new_confirm_password);

    @FormUrlEncoded
    @POST("/api/login_v3")
    Call<LinkaAPIServiceResponse.LoginResponse> login_v3(@Field ("email") String email,@Field ("password") String password);

    /**
     * Sends no fields at all, unlike the token-carrying merchant calls below.
     */
    @POST("/api/logout")
    Call<LinkaAPIServiceResponse> logout();

    /**
     * The platform name is fixed in the path, so this always asks for the Android version record.
     */
    @GET("/api/merchants/app_version/Android")
    Call<LinkaAPIServiceResponse.AppVersionResponse> get_app_version();

    /**
     * Two rental overloads hit the same PUT endpoint: this one identifies the lock by numeric
     * lock_number, the next by qr_code. Java picks the overload from the first argument's type
     * (int or String). Coordinates are sent as strings here.
     */
    @FormUrlEncoded
    @PUT("/api/merchants/rental")
    Call <LinkaAPIServiceResponse.rentalResponse> rental(@Field ("lock_number") int lockNumber, @Field ("command") int command, @Field ("longitude") String longitude, @Field ("latitude") String latitude, @Field ("access_token") String access_token, @Field ("card_source") String card_source, @Field ("api_version") int api_version);

    @FormUrlEncoded
    @PUT("/api/merchants/rental")
    Call <LinkaAPIServiceResponse.rentalResponse> rental(@Field ("qr_code") String qr_code, @Field ("command") int command, @Field ("longitude") String longitude, @Field ("latitude") String latitude, @Field ("access_token") String access_token, @Field ("card_source") String card_source,@Field ("api_version") int api_version);

    @FormUrlEncoded
    @PUT("/api/merchants/fetch_lock_v2")
    Call <LinkaMerchantlockAPIServiceResponse> fetch_lock(@Field ("access_token") String access_token,@Field ("lock_serial_no") String lock_serial_no);

    @FormUrlEncoded
    @PUT("/api/merchants/rental_history")
    Call <LinkaAPIServiceResponse.rentalDetailsResponse> rental_history(@Field ("access_token") String access_token,@Field ("id") String id);

    /**
     * Two maintenance overloads share this path: this form version sends lock_serial_no and
     * message, while the body version sends a MaintenanceNumber as JSON with access_token and a
     * numeric lock_number.
     */
    @FormUrlEncoded
    @POST("/api/merchants/maintenance")
    Call <LinkaAPIServiceResponse> maintenance(@Field ("lock_serial_no") String lock_serial_no,@Field ("message") String message);

    @POST("/api/merchants/maintenance")
    Call <LinkaAPIServiceResponse> maintenance(@Body MaintenanceNumber maintenanceNumber);

    @FormUrlEncoded
    @PUT("/api/merchants/merchant_activities_v2")
    Call <LinkaMerchantlockAPIServiceResponse> merchant_activities(@Field ("access_token") String access_token,
                                                                   @Field ("lock_serial_no") String lock_serial_no,
                                                                   @Field ("uuid") String uuid,
                                                                   @Field ("platform") String platform,
                                                                   @Field ("os_version") String os_version,
                                                                   @Field ("fw_version") String fw_version,
                                                                   @Field ("api_version") String api_version,
                                                                   @Field ("pac") int pactid,
                                                                   @Field ("actuations") long actuations,
                                                                   @Field ("temperature") double temperature,
                                                                   @Field ("battery_percent") int battery_percent,
                                                                   @Field ("msg_desc") String message,
                                                                   @Field("latitude") String latitude,
                                                                   @Field("longitude") String longitude,
                                                                   @Field("linka_activity_status") int linka_activity_status
    );

    @FormUrlEncoded
    @PUT("/api/merchants/merchant_info")
    Call <LinkaAPIServiceResponse.MerchantInfoResponse> merchant_info(@Field ("access_token") String access_token);

    @FormUrlEncoded
    @PUT("/api/merchants/merchant_payment_info")
    Call <LinkaAPIServiceResponse.MerchantPaymentInfoResponse> merchant_payment_info(@Field ("access_token") String access_token);

    @FormUrlEncoded
    @PUT("/api/merchants/route_history")
    Call <LinkaAPIServiceResponse.rentalResponse> route_history(@Field ("access_token") String access_token);

    @FormUrlEncoded
    @PUT("/api/merchants/geoblocks")
    Call <LinkaAPIServiceResponse.geoblocksResponse> geoblocks(@Field ("access_token") String access_token);

    /**
     * Keyed only by rental_id, with no access_token field.
     */
    @FormUrlEncoded
    @PUT("/api/merchants/geo_coordinates")
    Call <LinkaAPIServiceResponse.geoCoordinatesResponse> geo_coordinates(@Field ("rental_id") String rental_id);

    /**
     * The first form field's wire name is the same as its parameter name. Latitude and longitude
     * are doubles here and come before longitude in the parameter order.
     */
    @FormUrlEncoded
    @PUT("/api/merchants/geo_merchant_list")
    Call <LinkaAPIServiceResponse.bikeshareListResponse> geo_merchant_list(@Field ("ed0290dc50f748eb8038df5eb92f8395") String ed0290dc50f748eb8038df5eb92f8395,
                                                                           @Field ("latitude") double latitude,
                                                                           @Field ("longitude") double longitude);

    /**
     * Takes two coordinate pairs, X and Y, with longitude before latitude in each. That is the
     * reverse of geo_merchant_list's order, so callers must match positions carefully.
     */
    @FormUrlEncoded
    @PUT("/api/merchants/available_locks")
    Call<LinkaAPIServiceResponse.available_locksResponse> available_locks(@Field ("access_token") String access_token, @Field ("longitudeX") double longitudeX, @Field ("latitudeX") double latitudeX, @Field ("longitudeY") double longitudeY, @Field ("latitudeY") double latitudeY);

    @FormUrlEncoded
    @PUT("/api/merchants/reserve_lock")
    Call<LinkaAPIServiceResponse> reserve_lock(@Field ("lock_serial_no") String lock_serial_no,@Field ("access_token") String access_token,@Field ("api_version") int api_version);

    /**
     * Uses POST, and lock_number is a String here, unlike the int lock_number in rental.
     */
    @FormUrlEncoded
    @POST("/api/merchants/lock_rates")
    Call<LinkaAPIServiceResponse.lock_ratesResponse> lock_rates(@Field ("access_token") String access_token,@Field ("lock_number") String lock_number);

    /**
     * Sends the GeoAdd object as the JSON body of a PUT.
     */
    @PUT("/api/merchants/geo_add")
    Call<LinkaAPIServiceResponse> geo_add(@Body GeoAdd data);

    @FormUrlEncoded
    @PUT("/api/merchants/user_state")
    Call<LinkaAPIServiceResponse.user_stateResponse> user_state(@Field ("access_token") String access_token,@Field ("api_version") int api_version);

    /**
     * get_cards, add_card and remove_card share one path and differ only by HTTP method: PUT
     * returns the card list, POST adds a source, DELETE removes one.
     */
    @FormUrlEncoded
    @PUT("/api/payments/stripe/cc")
    Call<LinkaAPIServiceResponse.GetCardsResponse> get_cards(@Field ("access_token") String access_token);

    @FormUrlEncoded
    @POST("/api/payments/stripe/cc")
    Call<LinkaAPIServiceResponse> add_card(@Field ("source") String source,@Field ("access_token") String access_token);

    @HTTP(method = "DELETE", path = "/api/payments/stripe/cc", hasBody = true)
    Call<LinkaAPIServiceResponse> remove_card(@Body DeleteCard data);


    @FormUrlEncoded
    @POST("/api/payments/stripe/add_customer")
    Call<LinkaAPIServiceResponse> add_customer(@Field ("access_token") String access_token);

    @FormUrlEncoded
    @POST("/api/payments/stripe/payg")
    Call<LinkaAPIServiceResponse> pay_as_you_go(@Field ("access_token") String access_token);


    @FormUrlEncoded
    @POST("/api/payments/stripe/subscriptions")
    Call<LinkaAPIServiceResponse> subscription(@Field ("access_token") String access_token);



    /**
     * The Java parameter is named token but goes out as the access_token form field.
     */
    @FormUrlEncoded
    @POST("/api/resend_email")
    Call<LinkaAPIServiceResponse.LoginResponse> resend_email(@Field("email") String email,
                                                             @Field("access_token") String token,
                                                             @Field("role") String role);


    /**
     * Returns the token record in LinkaMerchantAPIServiceResponse.data, including its expiry and
     * suspension flag.
     */
    @FormUrlEncoded
    @PUT("/api/merchants/test_access_token")
    Call<LinkaMerchantAPIServiceResponse> test_access_token(@Field ("access_token") String access_token);


    /**
     * JSON body for remove_card; the caller fills both public fields before making the call.
     */
    class DeleteCard {
        @Expose
        @SerializedName(value = "access_token")
        public String access_token;
        @Expose
        @SerializedName(value = "source")
        public String source;
    }

    class MaintenanceNumber {
        @Expose
        @SerializedName(value = "access_token")
        public String access_token;
        @Expose
        @SerializedName(value = "lock_number")
        public int lock_number;
        @Expose
        @SerializedName(value = "message")
        public String message;

    }
}
