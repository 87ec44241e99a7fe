// Stand-in for the payment SDK's card, com.stripe.android.model.Card: the card's details,
// their validation and the brand-to-icon map (placeholder icons).
package com.stripe.android.model;

import com.quamerix.lockapp.aos.aos.R;
import com.stripe.android.CardUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Card {
    public static final Map<String, Integer> BRAND_RESOURCE_MAP = new HashMap<>();

    static {
        BRAND_RESOURCE_MAP.put("American Express", R.drawable.ic_amex);
        BRAND_RESOURCE_MAP.put("Diners Club", R.drawable.ic_diners);
        BRAND_RESOURCE_MAP.put("Discover", R.drawable.ic_discover);
        BRAND_RESOURCE_MAP.put("JCB", R.drawable.ic_jcb);
        BRAND_RESOURCE_MAP.put("MasterCard", R.drawable.ic_mastercard);
        BRAND_RESOURCE_MAP.put("Visa", R.drawable.ic_visa);
        BRAND_RESOURCE_MAP.put("Unknown", R.drawable.ic_unknown);
    }

    final String number;
    final int expMonth;
    final int expYear;
    final String cvc;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("\\D", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    /**
     * True when the number passes the Luhn check, the expiry is this month or later and the CVC
     * has 3 digits (4 for American Express).
     */
    public boolean validateCard() {
        return validNumber() && validExpiry() && validCvc();
    }

    /**
     * The token id the stand-in merchant server reads the card from: tok_BRAND_LAST4_MONTH_YEAR.
     */
    public String tokenId() {
        return "tok_" + CardUtils.getPossibleCardType(number) + "_" + number.substring(number.length() - 4) + "_" + expMonth + "_" + expYear;
    }

    private boolean validNumber() {
        // Any length from 12 to 19 digits passes here; the SDK's Card also demands its brand's
        // length, such as 15 digits for American Express.
        if (number.length() < 12 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int index = number.length() - 1; index >= 0; index--) {
            int digit = number.charAt(index) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    private boolean validExpiry() {
        if (expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expYear > year || (expYear == year && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    private boolean validCvc() {
        int length = "American Express".equals(CardUtils.getPossibleCardType(number)) ? 4 : 3;
        return cvc.matches("\\d{" + length + "}");
    }
}
