// Stand-in for Vungle's Advertisement, a reflection target: found by type, read through its getters
// and serialized to JSON, whose "videoUrl" and "cacheableAssets" (name -> pair with "first") this SDK reads.
package com.vungle.warren.model;

import android.util.Pair;

import java.util.Map;

public class Advertisement {

    private final String id;
    private final String placementId;
    private final String creativeId;
    private final String videoUrl;
    private final Map<String, Pair<String, String>> cacheableAssets;

    public Advertisement(String id, String placementId, String creativeId, String videoUrl, Map<String, Pair<String, String>> cacheableAssets) {
        this.id = id;
        this.placementId = placementId;
        this.creativeId = creativeId;
        this.videoUrl = videoUrl;
        this.cacheableAssets = cacheableAssets;
    }

    public String getId() {
        return id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
