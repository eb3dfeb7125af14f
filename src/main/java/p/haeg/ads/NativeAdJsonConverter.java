/*
 * Converts Google Mobile Ads native ads into flat JSON objects of their assets. Standard NativeAd
 * objects are read through their fixed getters and image list, and custom-format ads through each
 * available asset name. Any other input type yields null.
 */
package p.haeg.ads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsonConverter implements RequestBuilder {

    @Override
    public JSONObject buildRequest(Object nativeUnknownAd) throws JSONException {
        if (nativeUnknownAd instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) nativeUnknownAd;
            return convertNativeAd(nativeAd);
        } else if (nativeUnknownAd instanceof NativeCustomFormatAd) {
            NativeCustomFormatAd nativeCustomFormatAd = (NativeCustomFormatAd) nativeUnknownAd;
            return convertCustomFormatAd(nativeCustomFormatAd);
        }
        return null;
    }

    public final JSONObject convertNativeAd(NativeAd nativeAd) throws JSONException {
        JSONObject assetsJson = new JSONObject();
        // org.json drops a key whose value is null, so an ad without an icon, advertiser or other
        // asset simply has no such key.
        assetsJson.put("icon", nativeAd.getIcon() != null ? nativeAd.getIcon().getUri() : null);
        assetsJson.put("advertiser", nativeAd.getAdvertiser());
        assetsJson.put("body", nativeAd.getBody());
        assetsJson.put("callToActionText", nativeAd.getCallToAction());
        assetsJson.put("headline", nativeAd.getHeadline());
        assetsJson.put("price", nativeAd.getPrice());
        assetsJson.put("starRating", nativeAd.getStarRating());
        assetsJson.put("store", nativeAd.getStore());

        List<NativeAd.Image> images = nativeAd.getImages();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                // Images are keyed by their list index, so two images give the keys "0" and "1"
                // alongside the named assets.
                assetsJson.put(String.valueOf(i), images.get(i).getUri());
            }
        }

        return assetsJson;
    }

    public final JSONObject convertCustomFormatAd(NativeCustomFormatAd customFormatAd) throws JSONException {
        JSONObject assetsJson = new JSONObject();
        List<String> assetsList = customFormatAd.getAvailableAssetNames();
        for (int i = 0; i < assetsList.size(); i++) {
            // An asset named logo yields logo_text and, when it has an image, logo_image; a null
            // text adds no key.
            assetsJson.put(assetsList.get(i) + "_text", customFormatAd.getText(assetsList.get(i)));
            NativeAd.Image image = customFormatAd.getImage(assetsList.get(i));
            if (image != null) {
                assetsJson.put(assetsList.get(i) + "_image", image.getUri());
            }
        }
        return assetsJson;
    }

    @Override
    public JSONObject buildRequestWithCallback(Object nativeUnknownAd, AdReferenceHolder adReferenceHolder) {
        // The ad argument is not used; the method returns only an object that the holder already
        // stores as a JSONObject.
        if (adReferenceHolder.getAdObject() instanceof JSONObject) {
            return (JSONObject) adReferenceHolder.getAdObject();
        }
        return null;
    }

}
