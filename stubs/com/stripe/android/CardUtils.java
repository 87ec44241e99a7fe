// Stand-in for the payment SDK's card utilities, com.stripe.android.CardUtils: card brand from the number.
package com.stripe.android;

public class CardUtils {

    /**
     * Brand of a card number from its leading digits; spaces and other non-digits are ignored.
     * Returns "Unknown" when no brand matches.
     */
    public static String getPossibleCardType(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return "Unknown";
        }
        if (digits.startsWith("34") || digits.startsWith("37")) {
            return "American Express";
        }
        if (digits.startsWith("60") || digits.startsWith("64") || digits.startsWith("65")) {
            return "Discover";
        }
        if (digits.startsWith("35")) {
            return "JCB";
        }
        if (digits.matches("30[0-59].*") || digits.startsWith("36") || digits.startsWith("38") || digits.startsWith("39")) {
            return "Diners Club";
        }
        if (digits.startsWith("4")) {
            return "Visa";
        }
        if (digits.matches("5[1-5].*") || inRange(digits, 2221, 2720)) {
            return "MasterCard";
        }
        return "Unknown";
    }

    private static boolean inRange(String digits, int low, int high) {
        if (digits.length() < 4) {
            return false;
        }
        int prefix = Integer.parseInt(digits.substring(0, 4));
        return prefix >= low && prefix <= high;
    }
}
