/*
 * Retries a Retrofit call that fails with an exception, up to three times with doubling delays,
 * then hands the failure to onFailedAfterRetry. Subclasses still supply onResponse.
 */
package com.quamerix.lockapp.aos.module.api;

import android.os.Handler;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * If your Retrofit request fails, retry until maximum number of retries
 */
abstract class BackoffCallback<T> implements Callback<T> {

    private static final int RETRY_COUNT = 3;
    private static final double RETRY_DELAY = 1000.0;

    private int retryCount = 0;

    public abstract void onFailedAfterRetry(Call<T> call, Throwable t);

    private void retry(Call<T> call) {
        LinkaAPIServiceConfig.log("Retrying connection...");
        // The clone is enqueued with this same callback object, so retryCount keeps counting
        // across attempts.
        call.clone().enqueue(this);
    }

    @Override
    public void onFailure(final Call<T> call, Throwable t) {
        retryCount++;
        // Failures 1, 2 and 3 wait 1000, 2000 and 4000 ms before retrying. The fourth failure goes
        // to onFailedAfterRetry.
        if (retryCount <= RETRY_COUNT) {
            // Exponential backoff
            int delay = (int) (BackoffCallback.RETRY_DELAY *
                                       Math.pow(2, Math.max(0, retryCount - 1)));
            LinkaAPIServiceConfig.log("Waiting " + delay + "ms before retry");

            // The Handler binds to the Looper of the thread running onFailure, so that thread must
            // have one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BackoffCallback.this.retry(call);
                }
            }, delay);
        } else {
            onFailedAfterRetry(call, t);
        }
    }

}
