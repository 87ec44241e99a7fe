/*
 * Holds a user's payment plan and subscription state, built from a user-state API response and
 * cached through PreferenceStore. setUserPaymentDetails first reads the cached merchant details
 * and returns null without saving when payments are off or the response has no data. Otherwise it
 * merges the response into the cached subscription, or uses a fresh default one when the
 * preferences or the preference value are missing, then saves and returns it.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;

import java.util.Date;

public class UserSubscription {
    public boolean subscription_active;
    public boolean hasSelectedPlan;
    public String payment_preference;
    public Date sub_current_period_start;
    public Date sub_current_period_end;
    public String sub_plan_id;
    public boolean sub_canceled;
    public int sub_rate;
    public String sub_rate_formatted;
    public String sub_frequency;

    /**
     * Defaults describe no chosen plan: preference "none", a zero rate, and both period dates set
     * to the moment of construction.
     */
    public UserSubscription() {
        subscription_active = false;
        payment_preference = "none";
        sub_current_period_start = new Date();
        sub_current_period_end = new Date();
        sub_plan_id = "";
        sub_canceled = false;
        sub_rate = 0;
        sub_rate_formatted = "0";
        sub_frequency = "monthly";
        hasSelectedPlan = false;
    }

    public static UserSubscription setUserPaymentDetails(LinkaAPIServiceResponse.user_stateResponse md) {
        MerchantDetails mdCached=PreferenceStore.loadMerchantDetails();
        if (!mdCached.payments) {
            return null;
        }

        if (md.data==null) {
            return null;
        }
        UserSubscription uSub= PreferenceStore.loadUserSubscription();
        if (md.data.payment_preferences == null) {
            uSub = new UserSubscription();
        } else {
            MerchantDetails mCache = PreferenceStore.loadMerchantDetails();
            if (md.data.payment_preferences.payment_preference == null) {
                uSub = new UserSubscription();
            } else {
                uSub.payment_preference = md.data.payment_preferences.payment_preference;
                // hasSelectedPlan becomes true only when the merchant enables subscriptions and
                // the preference is exactly "payg" or "subs"; otherwise it keeps whatever value
                // was loaded from the cache.
                if (mCache.subs_enabled && (uSub.payment_preference.equals("payg") || uSub.payment_preference.equals("subs"))) {
                    uSub.hasSelectedPlan = true;
                }
                if (md.data.payment_preferences.subscription != null) {
                    // Missing period dates fall back to the current time rather than staying null.
                    uSub.sub_current_period_start = md.data.payment_preferences.subscription.current_period_start == null ?
                            new Date() : md.data.payment_preferences.subscription.current_period_start;
                    uSub.sub_current_period_end = md.data.payment_preferences.subscription.current_period_end == null ?
                            new Date() : md.data.payment_preferences.subscription.current_period_end;
                    uSub.sub_canceled = md.data.payment_preferences.subscription.canceled;
                    uSub.sub_rate = md.data.payment_preferences.subscription.rate;
                    // A missing formatted rate becomes an empty string, unlike the "0" the
                    // constructor sets.
                    uSub.sub_rate_formatted = md.data.payment_preferences.subscription.rate_formatted == null ? "" :
                            md.data.payment_preferences.subscription.rate_formatted;
                    Date now = new Date();


                    // set subcription_active flag
                    if (md.data.payment_preferences.subscription.current_period_end == null || now.after(md.data.payment_preferences.subscription.current_period_end)) {
                        uSub.subscription_active = false;
                    } else {
                        uSub.subscription_active = md.data.payment_preferences.subscription_active;
                    }
                } else {
                    uSub.subscription_active = false;
                }
                // the server's flag always wins
                uSub.subscription_active = md.data.payment_preferences.subscription_active;
            }
        }

        // Fresh defaults and merged values alike are persisted, replacing the cached subscription.
        PreferenceStore.saveUserSubscription(uSub);
        return uSub;
    }
}
