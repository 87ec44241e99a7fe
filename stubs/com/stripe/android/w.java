// Stand-in for the payment SDK's token callback (called under its scrambled name).
package com.stripe.android;

import com.stripe.android.b.u;

public interface w {
    void onError(Exception error);

    void onSuccess(u token);
}
