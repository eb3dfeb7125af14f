/*
 * Sends event reports to the server, gated by a sampling rate for each type. All four show entry
 * points pass into loadAdWithCallback with a null placement, and those without a RequestContext
 * create an empty one. isRateAllowed reads the "rates" JSON from the shared config.
 * recordLastShown moves a placement's stored value to a "_last" key and stamps the time.
 */
package p.haeg.ads;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdRequestHelper {

    public static void showAd(ErrorType path, String message) {
        AdRequestHelper.loadAdWithCallback(null, path, path.name(), message, new RequestContext("", null));
    }

    public static void showAdWithRequest(ErrorType path, String message, RequestContext config) {
        AdRequestHelper.loadAdWithCallback(null, path, path.name(), message, config);
    }

    public static void showAdWithName(ErrorType path, String recordKey, String message) {
        AdRequestHelper.loadAdWithCallback(null, path, recordKey, message, new RequestContext("", null));
    }

    public static void showAdWithNameAndRequest(ErrorType path, String recordKey, String message, RequestContext config) {
        AdRequestHelper.loadAdWithCallback(null, path, recordKey, message, config);
    }

    public static void loadAdWithCallback(String placementId, ErrorType path, String name, String message, RequestContext config) {
        // A sampled-out event is dropped without a request, but placement bookkeeping still runs;
        // with a null or empty placement it does nothing.
        if (!isRateAllowed(path)) {
            recordLastShown(placementId);
            return;
        }
        config.setEventName(name);
        config.setErrorType(path);
        // An empty or null message leaves any message already on the context unchanged.
        if (!TextUtils.isEmpty(message)) {
            config.setMessage(message);
        }
        EventRequest request = new
                EventRequest(config, ApiResponse.class, (result, response, error) -> {
            // Bookkeeping happens only after a successful send, and only for a non-empty placement
            // id.
            if (result == HandlerResult.SUCCESS && !TextUtils.isEmpty(placementId))
                recordLastShown(placementId);
        });
        RequestManager.getInstance().sendAsync(request);
    }

    public static boolean isRateAllowed(ErrorType path) {
        JSONObject rates = SdkConfigHolder.INSTANCE.getBlockListManager().getJsonObject("rates");
        // An empty rates object lets every event through.
        if (rates.length() < 1)
            return true;
        // Lookup order is the lower-cased type name, then "default", then 1.0. For example, rates
        // {"default":0.25} with no entry for the type give a rate of 0.25.
        double rate = rates.optDouble(path.name().toLowerCase(), rates.optDouble("default", 1.0));
        return CommonUtils.chance(rate);
    }

    public static void recordLastShown(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            // The current value is copied to "<id>_last" before the key is removed; swapping these
            // steps would lose it.
            LocalStorage.peekInstance().putString(placementId + "_last", LocalStorage.peekInstance().getString(placementId, ""));
            LocalStorage.peekInstance().putLong(placementId + "_last_time", System.currentTimeMillis());
            LocalStorage.peekInstance().remove(placementId);
        }
    }
}
