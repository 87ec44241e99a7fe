// Stand-in for the payment SDK's client, com.stripe.android.Stripe. Card tokens and giropay
// sources are a billing service this machine can't reach: every request answers unpaid (an error
// to the callback) unless a test has called acceptPaymentsForTest(true).
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    private static volatile boolean accepting = false;

    private final String publishableKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * Only tests call this: with true, valid cards get a token and giropay requests get a source.
     */
    public static void acceptPaymentsForTest(boolean accept) {
        accepting = accept;
    }

    /**
     * Creates a card token; the answer reaches the callback on the main thread.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Exception refusal = refusal();
                if (refusal == null && !card.validateCard()) {
                    refusal = new Exception("Your card's details are invalid.");
                }
                if (refusal != null) {
                    callback.onError(refusal);
                } else {
                    callback.onSuccess(new Token(card.tokenId()));
                }
            }
        });
    }

    /**
     * Creates a giropay source; the answer reaches the callback on the main thread.
     */
    public void createSource(final SourceParams params, final SourceCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Exception refusal = refusal();
                if (refusal == null && params.amount <= 0) {
                    refusal = new Exception("Invalid amount.");
                }
                if (refusal != null) {
                    callback.onError(refusal);
                } else {
                    callback.onSuccess(new Source("src_" + newId(), params));
                }
            }
        });
    }

    private Exception refusal() {
        if (publishableKey == null || publishableKey.isEmpty()) {
            return new Exception("No publishable key provided.");
        }
        if (!accepting) {
            return new Exception("Payment service unavailable: nothing was charged.");
        }
        return null;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
