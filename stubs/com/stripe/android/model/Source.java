// Stand-in for the payment SDK's payment source, com.stripe.android.model.Source. With no
// payment page to visit here, its redirect leads straight back to the request's return URL.
package com.stripe.android.model;

import android.net.Uri;

public class Source {
    private final String id;
    private final SourceRedirect redirect;

    public Source(String id, SourceParams params) {
        this.id = id;
        this.redirect = new SourceRedirect(Uri.parse(params.returnUrl).buildUpon().appendQueryParameter("source", id).build().toString());
    }

    /** Where the payer is sent to authorise the payment. */
    public SourceRedirect getRedirect() {
        return redirect;
    }
}
