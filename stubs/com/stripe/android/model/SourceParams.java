// Stand-in for the payment SDK's source request, com.stripe.android.model.SourceParams: a giropay
// payment of an amount, with the payer's name, the return URL and the statement text.
package com.stripe.android.model;

import java.util.HashMap;
import java.util.Map;

public class SourceParams {
    public final long amount;
    public final String name;
    public final String returnUrl;
    public final String statementDescriptor;
    public final Map<String, String> metaData = new HashMap<>();

    private SourceParams(long amount, String name, String returnUrl, String statementDescriptor) {
        this.amount = amount;
        this.name = name;
        this.returnUrl = returnUrl;
        this.statementDescriptor = statementDescriptor;
    }

    /** A giropay request. */
    public static SourceParams createGiropayParams(long amount, String name, String returnUrl, String statementDescriptor) {
        return new SourceParams(amount, name, returnUrl, statementDescriptor);
    }

    /** Sets the metadata sent with the request. */
    public SourceParams setMetaData(Map<String, String> metaData) {
        this.metaData.clear();
        this.metaData.putAll(metaData);
        return this;
    }
}
