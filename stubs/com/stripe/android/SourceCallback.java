// Stand-in for the payment SDK's source callback, com.stripe.android.SourceCallback.
package com.stripe.android;

import com.stripe.android.model.Source;

public interface SourceCallback {
    void onError(Exception error);

    void onSuccess(Source source);
}
