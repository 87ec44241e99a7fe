/*
 * Holds one country record for the dial-code picker: the setters fill it while the list is built,
 * and the getters feed CoreActivity's country dialog and index lookup. currencyCode, description,
 * active and currencySymbol are written but have no getter here.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

/**
 * One country of res/raw/currencies: its currency, dial code and mobile number length.
 */
public class CurrencyTypes {

    String currencyCode;
    String description;
    boolean active;
    /**
     * The dial code put on the picker button as given, with nothing added.
     */
    String countryCode;
    String currencySymbol;
    /**
     * Digits in a mobile number, kept as text.
     */
    String mobileNumberCount;
    /**
     * ISO 3166 three-letter country code, such as "USA".
     */
    String sysCountryCode;
    String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * CoreActivity parses this with Integer.parseInt for the number field's length limit, so a
     * non-numeric value throws there.
     */
    public String getMobileNumberCount() {
        return mobileNumberCount;
    }

    /**
     * Compared case-insensitively by CoreActivity.getCountryCodeIndex.
     */
    public String getSysCountryCode() {
        return sysCountryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setMobileNumberCount(String mobileNumberCount) {
        this.mobileNumberCount = mobileNumberCount;
    }

    public void setSysCountryCode(String sysCountryCode) {
        this.sysCountryCode = sysCountryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
