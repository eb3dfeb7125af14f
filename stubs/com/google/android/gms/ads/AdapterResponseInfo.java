// Stand-in for Google Mobile Ads' AdapterResponseInfo: only what this SDK calls; it returns what it was given.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdapterResponseInfo {

    private final String adapterClassName;
    private final AdError adError;
    private final Bundle credentials;

    public AdapterResponseInfo(String adapterClassName, AdError adError, Bundle credentials) {
        this.adapterClassName = adapterClassName;
        this.adError = adError;
        this.credentials = credentials;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public AdError getAdError() {
        return adError;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
