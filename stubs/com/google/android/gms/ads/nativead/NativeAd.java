// Stand-in for Google Mobile Ads' NativeAd: only what this SDK calls. Getters return what it was given;
// content holds what the ad carries for this SDK's reflection search (e.g. its response data).
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.ResponseInfo;

import java.util.List;

public class NativeAd {

    private final ResponseInfo responseInfo;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final String price;
    private final String store;
    private final Double starRating;
    private final Image icon;
    private final List<Image> images;
    private final Object content;

    /**
     * The real NativeAd is abstract and filled by an ad loader; this stub's getters just return
     * these arguments.
     */
    public NativeAd(ResponseInfo responseInfo, String headline, String body, String callToAction, String advertiser,
                    String price, String store, Double starRating, Image icon, List<Image> images, Object content) {
        this.responseInfo = responseInfo;
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.price = price;
        this.store = store;
        this.starRating = starRating;
        this.icon = icon;
        this.images = images;
        this.content = content;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getPrice() {
        return price;
    }

    public String getStore() {
        return store;
    }

    public Double getStarRating() {
        return starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public static class Image {

        private final Uri uri;

        /**
         * The real Image is abstract; this one holds just a URI.
         */
        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
