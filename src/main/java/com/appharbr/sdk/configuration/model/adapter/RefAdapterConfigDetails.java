package com.appharbr.sdk.configuration.model.adapter;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

/**
 * For one ad format, the network behind each mediation adapter class, as the backend's
 * configuration gives it.
 */
public class RefAdapterConfigDetails {

    private AdFormat adFormat;
    /** Adapter class name to the network's name. */
    private Map<String, String> adapters;

    public AdFormat getAdFormat() {
        return adFormat;
    }

    /**
     * NONE for an adapter the configuration does not name.
     */
    public AdSdk getAdSdkByAdapterName(String adapterName) {
        // A missing table and a null name both give NONE.
        if (adapters == null || adapterName == null) {
            return AdSdk.NONE;
        }
        // A name the table lacks gives valueFrom(null), which is NONE as well; the network name
        // matches in any case.
        return AdSdk.valueFrom(adapters.get(adapterName));
    }
}
