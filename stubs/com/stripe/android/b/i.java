// Stand-in for the payment SDK's payment source (called under its scrambled name). With no
// payment page to visit here, its redirect leads straight back to the request's return URL.
package com.stripe.android.b;

import android.net.Uri;

public class i {
    private final String id;
    private final Redirect redirect;

    public i(String id, m params) {
        this.id = id;
        this.redirect = new Redirect(Uri.parse(params.returnUrl).buildUpon().appendQueryParameter("source", id).build().toString());
    }

    /** Where the payer is sent to authorise the payment. */
    public Redirect c() {
        return redirect;
    }

    public static class Redirect {
        private final String url;

        Redirect(String url) {
            this.url = url;
        }

        /** The redirect's URL. */
        public String c() {
            return url;
        }
    }
}
