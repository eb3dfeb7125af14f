// Stand-in for Prebid's NativeImage: only what this SDK calls.
package org.prebid.mobile;

public class NativeImage {

    private final String url;

    public NativeImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
