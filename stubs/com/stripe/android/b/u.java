// Stand-in for the payment SDK's card token (called under its scrambled name).
package com.stripe.android.b;

public class u {
    private final String id;

    public u(String id) {
        this.id = id;
    }

    /** The token's id. */
    public String v() {
        return id;
    }
}
