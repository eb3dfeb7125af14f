// Stand-in for Google Mobile Ads' NativeCustomFormatAd: only what this SDK calls. Its assets are the texts and
// images it was given, by name; content holds what the ad carries for this SDK's reflection search.
package com.google.android.gms.ads.nativead;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeCustomFormatAd {

    private final Map<String, CharSequence> texts;
    private final Map<String, NativeAd.Image> images;
    private final Object content;

    public NativeCustomFormatAd(Map<String, CharSequence> texts, Map<String, NativeAd.Image> images, Object content) {
        this.texts = texts;
        this.images = images;
        this.content = content;
    }

    public List<String> getAvailableAssetNames() {
        Set<String> names = new LinkedHashSet<>(texts.keySet());
        names.addAll(images.keySet());
        return new ArrayList<>(names);
    }

    public CharSequence getText(String assetName) {
        return texts.get(assetName);
    }

    public NativeAd.Image getImage(String assetName) {
        return images.get(assetName);
    }
}
