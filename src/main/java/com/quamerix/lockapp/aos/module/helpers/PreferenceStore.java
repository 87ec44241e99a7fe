/*
 * Persists app state in one SharedPreferences file, storing model objects as Gson JSON under fixed
 * keys and plain values directly. init must run before any other method, since all of them use the
 * static prefs field. Each write uses commit, so the value is written synchronously before the
 * method returns. A reserved lock is paired with a saved reservation time and expires ten minutes
 * later unless it is an advance reservation.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamerix.lockapp.aos.module.dataobjects.Bikeshares;
import com.quamerix.lockapp.aos.module.dataobjects.GeoAdd;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.UserProfile;
import com.quamerix.lockapp.aos.module.dataobjects.UserSubscription;

import java.lang.reflect.Type;
import java.util.Calendar;

public class PreferenceStore {
	public static SharedPreferences prefs;
	public static void init(Context context){
		// Only the first call opens the file; later calls keep the existing instance even if they
		// pass a different context.
		if (prefs == null) {
			// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
			prefs = context.getSharedPreferences("com.lockapp.linka_android", 0);
		}
	}
	public static void clearPrefs() {
		prefs.edit().clear().commit();
	}
	public static void saveGeoAdd(GeoAdd add) {
		Gson gson = new Gson();
		String json = gson.toJson(add);
		prefs.edit().putString("geoAdds", json).commit();
	}
	public static void saveBikeshare(Bikeshares bs) {
		Gson gson = new Gson();
		String json = gson.toJson(bs);
		prefs.edit().putString("bikeshare", json).commit();
	}
	public static void saveLock(Lock lock, double timeOfLastReservation) {
		Gson gson = new Gson();
		String json = gson.toJson(lock);
		prefs.edit().putString("reserved_lock", json).commit();
		// Advance reservations store no timestamp, because loadReservedLock never expires them.
		// The time is kept as the string form of a double holding epoch milliseconds.
		if (!lock.advance_reservation) prefs.edit().putString("timeOfReservation", Double.toString(timeOfLastReservation)).commit();
	}
	public static void saveMerchantDetails(MerchantDetails merchantDetails) {
		Gson gson = new Gson();
		String json = gson.toJson(merchantDetails);
		prefs.edit().putString("merchant_details", json).commit();
	}
	public static void saveUserProfile(UserProfile registrationDetails) {
		Gson gson = new Gson();
		String json = gson.toJson(registrationDetails);
		prefs.edit().putString("registrationDetails", json).commit();
	}
	public static void saveUserSubscription(UserSubscription userSubscription) {
		Gson gson = new Gson();
		String json = gson.toJson(userSubscription);
		prefs.edit().putString("subscriptionDetails", json).commit();
	}
	public static void saveCurrentState(String userState) {
		prefs.edit().putString("currentState", userState).commit();
	}
	public static void saveMetric(boolean isMetric) {
		prefs.edit().putBoolean("isMetric", isMetric).commit();
	}
	public static UserProfile loadUserProfile() {
		Type type = new TypeToken<UserProfile>(){}.getType();
		// Gson returns null for the empty-string default used when no profile was saved, so the
		// next line supplies a new UserProfile instead.
		UserProfile profile = new Gson().fromJson(prefs.getString("registrationDetails", ""), type);
		if (profile == null) profile = new UserProfile();
		return profile;
	}
	public static void saveBikePin(String pin) {
		prefs.edit().putString("bikePin", pin).commit();
	}
	public static UserSubscription loadUserSubscription() {
		Type type = new TypeToken<UserSubscription>(){}.getType();
		UserSubscription subscription = new Gson().fromJson(prefs.getString("subscriptionDetails", ""), type);
		if (subscription == null) subscription = new UserSubscription();
		return subscription;
	}
	public static void saveStripeKey(String key) {
		prefs.edit().putString("stripe_pk", key).commit();
	}
	public static MerchantDetails loadMerchantDetails() {
		Type type = new TypeToken<MerchantDetails>(){}.getType();
		MerchantDetails details = new Gson().fromJson(prefs.getString("merchant_details", ""), type);
		if (details == null) details = new MerchantDetails();
		return details;
	}
	public static boolean isMetric() {
		return prefs.getBoolean("isMetric", true);
	}
	public static void clearGeoAdds() {
		// Loads the stored GeoAdd, or a new one when none is saved, calls clearGeoAdd on it and
		// saves the result under the same key.
		GeoAdd ga = loadGeoAdds();
		ga.clearGeoAdd();
		saveGeoAdd(ga);
	}
	public static GeoAdd loadGeoAdds() {
		Type type = new TypeToken<GeoAdd>(){}.getType();
		String ga = prefs.getString("geoAdds", "");
		GeoAdd g = new Gson().fromJson(ga, type);
		if (g == null) g = new GeoAdd();
		return g;
	}
	public static String loadCurrentState() {
		return prefs.getString("currentState", "");
	}
	public static String loadBikePin() {
		return prefs.getString("bikePin", "");
	}
	public static String loadStripeKey() {
		return prefs.getString("stripe_pk", "");
	}
	public static Bikeshares loadBikeshare() {
		Type type = new TypeToken<Bikeshares>(){}.getType();
		String ga = prefs.getString("bikeshare", "");
		Bikeshares g = new Gson().fromJson(ga, type);
		return g;
	}
	public static Lock loadReservedLock() {
		Type type = new TypeToken<Lock>(){}.getType();
		String reservedLock = prefs.getString("reserved_lock", "");
		Lock lock = new Gson().fromJson(reservedLock, type);
		if (lock == null) return null;
		// Advance reservations are returned without any time check.
		if (lock.advance_reservation) return lock;

		String lastReservationString = prefs.getString("timeOfReservation", "");
		// A non-advance lock with no stored time counts as no reservation.
		if (lastReservationString.equals("")) return null;
		double timeOfLastReservation = Double.parseDouble(lastReservationString);
		//clear old reservation
		if ((Calendar.getInstance().getTime().getTime() - timeOfLastReservation) > 10 * 60 * 1000){
			prefs.edit().remove("reserved_lock").commit();
			return null;
		}
		return lock;
	}
	public static void clearReservedLock() {
		prefs.edit().remove("reserved_lock").commit();
	}
}
