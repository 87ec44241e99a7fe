/*
 * Holds a payment card's summary; the constructor sets every string field to empty, so they start
 * non-null, while the expiry ints default to zero.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

public class CardObject {
    public String cardCode;
    public int expiryMonth;
    public int expiryYear;
    public String last4;
    public String brand;

    public CardObject () {
        this.cardCode = "";
        this.last4 = "";
        this.brand = "";
    }
}
