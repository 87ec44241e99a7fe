/*
 * Typed views of API response bodies. Every response carries message, status and statusCode from
 * the base class, and each subclass adds a data field holding either one Data object or a list of
 * them. The static isError, isSuccess and isNetworkError checks classify any response by its
 * status string alone. Shared shapes such as Route, LocationObject, RentalData and RentalLock are
 * embedded in several responses, so changing one changes them all.
 */
package com.quamerix.lockapp.aos.module.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model classes map to the API response JSON data structure
 */
public class LinkaAPIServiceResponse {
    /**
     * coordinates is an array of points, each a double array, kept beside separate altitude and
     * timestamp arrays. Route is embedded in both geoCoordinatesResponse and RentalData.
     */
    public class Route {
        public class Geometry {
            public double[][] coordinates;
            public String type;
        }

        public class Properties {
            public double[] altitude;
            public double[] timestamp;
        }

        public Geometry geometry;
        public Properties properties;
    }

    /**
     * Nested here, so it is a different type from the dataobjects LocationObject that
     * LocationAdapter lists. coordinates uses boxed Double, so single entries can be null.
     */
    public class LocationObject {
        public Double[] coordinates;
        public String type;
    }

    public String message;
    public String status;
    /**
     * statusCode is not read by any of the status checks below.
     */
    public int statusCode;

    /**
     * Example: a null response is only a network error; status "success" is only a success; status
     * "failed" is only an error. A non-null response with a null status is none of the three, so a
     * caller testing only isError lets it through.
     */
    public static boolean isError(LinkaAPIServiceResponse lsr) {
        return lsr != null &&
                (lsr.status != null &&
                        !lsr.status.equals("success"));
    }

    public static boolean isNetworkError(LinkaAPIServiceResponse lsr) {
        return lsr == null;
    }

    public static boolean isSuccess(LinkaAPIServiceResponse lsr) {
        return lsr != null &&
                (lsr.status != null &&
                        lsr.status.equals("success"));

    }

    public static class AppVersionResponse extends LinkaAPIServiceResponse {
        public class Data {
            public int build;
            public String version;
        }

        public Data data;
    }

    /**
     * A new instance starts with an empty data list rather than null. Each lock entry gives its
     * rates only as preformatted strings and its reservation bounds as Date.
     */
    public static class available_locksResponse extends LinkaAPIServiceResponse {
        public class Data {
            public LocationObject location;
            public String  _id;
            public boolean advance_reservation;
            public Date    advance_reservation_end_date;
            public String advance_reservation_fare;
            public String advance_reservation_first_name;
            public String advance_reservation_last_name;
            public String advance_reservation_late_fee;
            public Date    advance_reservation_start_date;
            public int    lock_number;
            public String lock_serial_no;
            public String payg_initial_rate_formatted;
            public String payg_rate_formatted;
            public String subs_initial_rate_formatted;
            public String subs_rate_formatted;
        }
        public List<Data> data;

        public available_locksResponse() {
            data = new ArrayList<Data>();
        }
    }

    /**
     * Like the other list responses, its constructor starts data as an empty list.
     */
    public static class bikeshareListResponse extends LinkaAPIServiceResponse {
        public class Data {
            public String _id;
            public String friendly_name;
            public String icon;
            public String logo;
            public String user_access_token;
        }
        public List<Data> data;

        public bikeshareListResponse() {
            data = new ArrayList<Data>();
        }
    }

    /**
     * Card fields are strings, except the expiry month and year, which are ints. The constructor
     * starts data as an empty list.
     */
    public static class GetCardsResponse extends LinkaAPIServiceResponse {
        public class Data {
            public String brand;
            public String country;
            public String customer;
            public String cvc_check;
            public int exp_month;
            public int exp_year;
            public String funding;
            public String id;
            public String last4;
            public String name;
            public String object;
        }

        public List<Data> data;

        public GetCardsResponse() {
            data = new ArrayList<Data>();
        }
    }

    /**
     * Data is a static nested class here, unlike in the other responses, so it can be created
     * without an enclosing response.
     */
    public static class GenMasterKeyResponse extends LinkaAPIServiceResponse {
        public static class Data {
            public String access_key_origin;
            public String access_key_origin_v2;
            public String access_key_master;
            public String access_key_master_2;
        }

        public Data data;

        public GenMasterKeyResponse() {}
    }

    /**
     * Holds a single Data object with one Route and its _id.
     */
    public static class geoCoordinatesResponse extends LinkaAPIServiceResponse {
        public class Data {
            public Route route;
            public String _id;
        }
        public Data data;

        public geoCoordinatesResponse() {}
    }

    public static class geoblocksResponse extends LinkaAPIServiceResponse {
        public class Data {
            public class Geoblock {
                /**
                 * Coordinates nest three levels deep: an array of arrays of points, each point a
                 * double array.
                 */
                public double[][][] coordinates;
                public String type;
            }

            public Date createdAt;
            public String  description;
            public Geoblock geoblock;
            public String  _id;
            public String  merchant_id;
            public Date modifiedAt;
            public boolean   removed;
        }
        public List<Data> data;

        public geoblocksResponse() {
            data = new ArrayList<Data>();
        }
    }

    /**
     * data is a single object, not a list. It holds the authToken and the user identity fields.
     */
    public static class LoginResponse extends LinkaAPIServiceResponse {
        public class Data {
            public String first_name;
            public String last_name;
            public String authToken;
            public String userEmail;
            public String userId;
        }
        public Data data;

        public LoginResponse() {}
    }

    /**
     * Holds only the formatted rate strings and _id. The matching raw ints live in
     * MerchantPaymentInfoResponse's PaymentConfiguration.
     */
    public static class lock_ratesResponse
            extends LinkaAPIServiceResponse {
        public class Data {
            public String subs_initial_rate_formatted;
            public String subs_rate_formatted;
            public String payg_initial_rate_formatted;
            public String payg_rate_formatted;
            public String _id;
        }
        public Data data;

        public lock_ratesResponse() {}
    }

    public static class MerchantInfoResponse
            extends LinkaAPIServiceResponse {
        public class Data {
            /**
             * Reuses the PaymentConfiguration type from MerchantPaymentInfoResponse, so both
             * merchant responses parse the same configuration shape.
             */
            public MerchantPaymentInfoResponse.Data.PaymentConfiguration payments_configuration;
            public String currency;
            public String domain_name;
            public String domain_name_restriction;
            public String eula;
            public String friendly_name;
            public String from_email;
            public String hex_code_1;
            public String hex_code_2;
            public String       id;
            public String       icon;
            public String       logo;
            public String measurements;
            public String name;
            public String service_agreement;
            public String support_email;
            public LocationObject location;
            public boolean multiple_bikes;
            public boolean payments;
            public boolean linka_go;
            public double hold_amount;
            public int   ride_cap;
        }

        public Data data;

        public MerchantInfoResponse() {}
    }

    public static class MerchantPaymentInfoResponse
            extends LinkaAPIServiceResponse {
        public class Data {
            /**
             * Rates appear both as ints and as separate preformatted strings, while durations are
             * ints only. The two forms are independent fields, each filled from the response.
             */
            public class PaymentConfiguration {
                public int payg_duration;
                public int payg_initial_duration;
                public int payg_initial_rate;
                public int payg_rate;
                public int subs_duration;
                public int subs_initial_duration;
                public int subs_initial_rate;
                public int subs_monthly_rate;
                public int subs_rate;
                public String subs_plan_id;
                public String payg_friendly_name;
                public String subs_friendly_name;
                public String payg_initial_rate_formatted;
                public String payg_rate_formatted;
                public String subs_initial_rate_formatted;
                public String subs_monthly_rate_formatted;
                public String subs_rate_formatted;
                public boolean giropay;
                public boolean subs_enabled;
            }

            public class StripePayments {
                public String pk;
            }

            public PaymentConfiguration payments_configuration;
            public StripePayments payments_stripe_connect;
            public boolean multiple_bikes;
            public boolean payments;
        }

        public Data data;

        public MerchantPaymentInfoResponse() {}
    }

    /**
     * Wraps one RentalData. user_stateResponse uses the same type, and rentalResponse uses a list
     * of it.
     */
    public static class rentalDetailsResponse
            extends LinkaAPIServiceResponse {
        public RentalData data;

        public rentalDetailsResponse() {}
    }

    /**
     * Static, so several responses can embed it. A rental carries a location object plus plain
     * latitude and longitude doubles, its own rental_bitmask, and per-lock entries in locks, each
     * with its own bitmask and start and end locations.
     */
    public static class RentalData {
        public class PaymentPreferences {
            public class Subscription {
                public String frequency;
                public String plan_id;
                public String rate_formatted;
                public boolean  canceled;
                public Date current_period_end;
                public Date current_period_start;
                public int    rate;
                public Date created;
            }
            /**
             * subscription_active and payment_preference sit beside the Subscription object; the
             * canceled flag and the period dates live inside it.
             */
            public Subscription subscription;
            public boolean      subscription_active;
            public String payment_preference;
        }

        public String _id;
        public Date   advance_reservation_end_date;
        public Date   advance_reservation_start_date;
        public String initial_rate_formatted;
        public boolean  fare_canceled;
        public boolean  fare_paid;
        public Route     route;
        public boolean   post_pay;
        public boolean   reservation_canceled;
        public LocationObject location;
        public Date   createdAt;
        public Date   modifiedAt;
        public Date   reservation_start_date;
        public String    lock_number;
        public String    merchant_id;
        public String    name;
        public String    plan_type;
        public String    rate_formatted;
        public String    total_fare_formatted;
        public String    user_id;
        public String    user_email;
        public String    user_profile_id;
        public List<RentalLock> locks;
        public PaymentPreferences payment_preferences;
        public double longitude;
        public double latitude;
        public int    duration;
        public int    initial_duration;
        public int    initial_rate;
        public int    rate;
        public int    rental_bitmask;
        public int    total_fare;

        public RentalData() {}
    }

    /**
     * One lock within a rental. starting_location and ending_location use the nested
     * LocationObject type.
     */
    public static class RentalLock {
        public String merchantlock;
        public String merchantlock_lock_number;
        public String merchantlock_serial_no;
        public Date end_date;
        public Date start_date;
        public LocationObject ending_location;
        public LocationObject starting_location;
        public int rental_bitmask;

        public RentalLock() {}
    }

    public static class RegisterResponse
            extends LinkaAPIServiceResponse {
        public class Data {
            public String _id;
        }
        public Data data;

        public RegisterResponse() {}
    }

    /**
     * The only rental response whose data is a list; its constructor starts the list empty.
     */
    public static class rentalResponse
            extends LinkaAPIServiceResponse {
        public List<RentalData> data;

        public rentalResponse() {
            data = new ArrayList<RentalData>();
        }
    }

    /**
     * Unlike rentalResponse, it has no constructor, so data stays null until it is set.
     */
    public static class user_stateResponse
            extends LinkaAPIServiceResponse {
        public RentalData data;
    }
}
