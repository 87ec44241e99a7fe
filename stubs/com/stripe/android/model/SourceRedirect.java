// Stand-in for the payment SDK's source redirect, com.stripe.android.model.SourceRedirect.
package com.stripe.android.model;

public class SourceRedirect {
    private final String url;

    SourceRedirect(String url) {
        this.url = url;
    }

    /** The redirect's URL. */
    public String getUrl() {
        return url;
    }
}
