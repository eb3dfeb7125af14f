package com.appharbr.sdk.adapter;

import com.appharbr.sdk.engine.AdSdk;

import java.util.Map;

import p.haeg.ads.AdSdkVersionInfo;

/**
 * Told, per integrated network, its adapter's version and the versions this SDK supports.
 */
public interface AdapterMismatchListener {
    /**
     * Keyed by network; each value carries that adapter's version details.
     */
    void onAdapterMismatchDone(Map<AdSdk, AdSdkVersionInfo> adapterInfos);
}
