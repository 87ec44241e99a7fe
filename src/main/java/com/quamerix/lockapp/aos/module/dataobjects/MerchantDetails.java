package com.quamerix.lockapp.aos.module.dataobjects;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.i18n.__;

import java.util.Date;

public class MerchantDetails {

    /**
     * Loads the stored details, overlays the server values and saves them back, so fields the
     * response does not carry keep their stored values.
     */
    public static MerchantDetails setPaymentDetails(LinkaAPIServiceResponse.MerchantPaymentInfoResponse response) {
      MerchantDetails md = PreferenceStore.loadMerchantDetails();
      md.payments = response.data.payments;
      md.multiple_bikes = response.data.multiple_bikes;
      // Without payments_configuration only payments and multiple_bikes change; every rate and
      // duration keeps its stored value.
      if (response.data.payments_configuration != null) {
          // set all payment preference vars
          md.subs_enabled = response.data.payments_configuration.subs_enabled;
          md.payg_initial_duration = response.data.payments_configuration.payg_initial_duration;
          md.payg_rate = response.data.payments_configuration.payg_rate;
          md.payg_duration = response.data.payments_configuration.payg_duration;
          md.payg_initial_rate = response.data.payments_configuration.payg_initial_rate;
          md.payg_rate_formatted = response.data.payments_configuration.payg_rate_formatted;
          md.payg_initial_rate_formatted = response.data.payments_configuration.payg_initial_rate_formatted;
          md.subs_duration = response.data.payments_configuration.subs_duration;
          md.subs_rate_formatted = response.data.payments_configuration.subs_rate_formatted;
          md.subs_rate = response.data.payments_configuration.subs_rate;
          md.subs_initial_duration = response.data.payments_configuration.subs_initial_duration;
          md.subs_initial_rate_formatted = response.data.payments_configuration.subs_initial_rate_formatted;
          md.subs_initial_rate = response.data.payments_configuration.subs_initial_rate;
          md.subs_monthly_rate_formatted = response.data.payments_configuration.subs_monthly_rate_formatted;
          md.subs_monthly_rate = response.data.payments_configuration.subs_monthly_rate;
          md.giropay = response.data.payments_configuration.giropay;
          md.subs_friendly_name = response.data.payments_configuration.subs_friendly_name;
          md.payg_friendly_name = response.data.payments_configuration.payg_friendly_name;

          // parse numDecimalPlaces for pay as you go
          try {
              double formatted = Double.parseDouble(md.payg_initial_rate_formatted);
              double not_formatted = md.payg_initial_rate;
              // The int cast truncates toward zero, so a ratio just under a power of ten gives one
              // place fewer.
              md.numDecimalPlaces = (int) Math.log10(not_formatted / formatted);
          } catch (Exception e) {
              // formatted and payg_initial rate maybe Java NPE, or number exception
              //use defaults
              md.numDecimalPlaces = 0;
          }
      }
        PreferenceStore.saveMerchantDetails(md);

        return md;
    }
    // merchant logo
    public String logo;
    // eula text
    public String eula;
    // merchant service agreement
    public String service_agreement;
    // merchant customer support email
    public String support_email;
    // friendly name
    public String friendly_name;
    // merchant domain name
    public String domain_name;
    // domain name restriction
    public String domain_name_restriction;
    // access count
    public int access_count;
    // initial access token
    public String access_token;
    // expiration for initial access token
    public Date access_token_expireAt;
    // merchant currency
    public String currency;
    // merchant color theme 1
    public String color1;
    // merchant color theme 2
    public String color2;
    // audio tone
    public int audio;
    // ride cap for individual lock
    public int ride_cap;
    // merchant reservation token amount for AoR setup
    public double hold_amount;
    // whether payments are enabled
    public boolean payments=false;
    // marks singleLock vs multiLock
    public boolean multiple_bikes;
    // enable or disable subscriptions
    public boolean subs_enabled;
    // time unit for user penalty in pay as you go
    public int payg_duration;
    // pay as you go minimum riding duration given for free
    public int payg_initial_duration;
    // pay as you go rate
    public int payg_rate;
    // pay as you go initial chunk of time will be charged flat rate
    public int payg_initial_rate;
    // pay as you go rate formatted
    public String payg_rate_formatted;
    // pay as you go initial rate formatted
    public String payg_initial_rate_formatted;
    // time unit duration for user penalty in SUBSCRIPTIONS mode
    public int subs_duration;
    // minimum riding duration given to user
    public int subs_initial_duration;
    // rate to charge user during overtime in subscription mode
    public int subs_rate;
    // formatted rate in subscriptions mode after free minimum
    public String subs_rate_formatted;
    // initial charge for sign-up in subscription mode(in Lowest Denomination like cents)
    public int subs_initial_rate;
    // formatted subs_initial_rate
    public String subs_initial_rate_formatted;
    // monthly charge ( in subscription mode)
    public int subs_monthly_rate;
    // monthly charge formatted
    public String subs_monthly_rate_formatted;
    // giropay as payment option enable or disable
    public boolean giropay;
    // merchant email for From: email field
    public String from_email;
    // merchant subscription plan id
    public String subs_plan_id;
    /**
     * Resource-string defaults; setPaymentDetails replaces both whenever a payments_configuration
     * arrives.
     */
    public String subs_friendly_name = __.i(R.string.subscription_caps);
    public String payg_friendly_name = __.i(R.string.pay_as_you_go_caps);


    public String name;
    public double latitude;
    public double longitude;
    public boolean isMetric;
    public String id;
    // save number of decimal points to parse
    public int numDecimalPlaces = 0;

}
