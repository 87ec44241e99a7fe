// Stand-in for the payment SDK's source callback (called under its scrambled name).
package com.stripe.android;

import com.stripe.android.b.i;

public interface o {
    void onError(Exception error);

    void onSuccess(i source);
}
