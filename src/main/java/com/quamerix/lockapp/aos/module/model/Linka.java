/*
 * A lock record stored through ActiveAndroid's Model: its address, name and firmware, plus the
 * last known status values. makeLinka fills the identifying fields, setAdminKeys stores the server
 * keys, and LockController writes batteryPercent from each status packet of its current link.
 */
package com.quamerix.lockapp.aos.module.model;

import com.activeandroid.Model;

/**
 * One lock as the app knows it, stored in the local database through ActiveAndroid. Its id links
 * the LinkaMerchantActivity rows saved for it.
 */
public class Linka extends Model {
    public String lock_address = "";
    public String lock_mac_address = "";
    public String lock_name = "";
    public String fw_version = "";
    public int pac = 0;
    public long actuations = 0;
    public double temperature = 0;
    /**
     * Overwritten by LockController on every status packet. This class does not save it.
     */
    public int batteryPercent = 0;
    public boolean settings_tamper_siren = false;
    public String latitude = "";
    public String longitude = "";

    // Keys from fetch_lock, set by setAdminKeys once the server has handed them over.
    public String access_key_admin_2 = "";
    public String v2_access_key_admin_2 = "";

    /**
     * Builds an unsaved lock; it gets its id on the first save().
     */
    public static Linka makeLinka(String lock_address, String lock_mac_address, String lock_name) {
        // Every field other than the three arguments keeps its default.
        Linka linka = new Linka();
        linka.lock_address = lock_address;
        linka.lock_mac_address = lock_mac_address;
        linka.lock_name = lock_name;
        return linka;
    }

    public String getMACAddress() {
        return lock_mac_address;
    }

    public void setAdminKeys(String access_key_admin_2, String v2_access_key_admin_2) {
        this.access_key_admin_2 = access_key_admin_2;
        this.v2_access_key_admin_2 = v2_access_key_admin_2;
    }
}
