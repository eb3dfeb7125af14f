/*
 * Pulls the creative id out of the winning bid of an ironSource rewarded ad. setReference fills
 * the config key with the placement id and finds the matching object under the container by
 * reflection. It then URL-decodes that object's "adMarkup" JSON and keeps the first bid of the
 * first seat bid, which getCreativeId and getAdObject return. The parsed bid stays until clearAd()
 * resets both fields, so repeated setReference calls cost nothing. loadSdkAdapter and refresh
 * replace the config that later key lookups read.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first bid of an ironSource rewarded ad: its ad markup is found by reflection under the key
 * the config gives for the placement, and its creative id is read from it.
 */
public class IronSourceAdPayload implements AdReferenceHolder<Object> {

    public final AdSdk sdk;
    public final AdFormat format;
    public NetworkConfigs sdkAdapter;
    public JSONObject bidJson;
    public String creativeIdValue = null;
    public final String placementId;

    public IronSourceAdPayload(NetworkConfigs sdkAdapter, AdSdk sdk, AdFormat format, String adUnitId) {
        this.sdkAdapter = sdkAdapter;
        this.sdk = sdk;
        this.format = format;
        this.placementId = adUnitId;
    }

    @Override
    public void setReference(WeakReference<Object> containerWeakReference) {
        // Once a bid has been parsed, later calls do nothing until clearAd() clears bidJson.
        if (bidJson != null) {
            return;
        }
        // Malformed JSON or a failed decode is swallowed here, so both fields stay null and a
        // later call can try again.
        try {
            // The config key is a format string, and the placement id fills it, so each placement
            // looks up its own entry.
            String key = String.format(sdkAdapter.getRawConfig().getKey(), placementId);
            var field = ObjectSearch.findMatch(AdObjectType.IRONSOURCE_REWARDED_CID, containerWeakReference.get(), key, sdkAdapter.getRawConfig().getActualMd(sdk, format));
            if (field == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(field.getObject());
            // A missing "adMarkup" gives an empty string, which decodes to empty and skips all
            // parsing below.
            String adContent = URLDecoder.decode(jsonObject.optString("adMarkup"), "utf-8");
            if (!TextUtils.isEmpty(adContent)) {
                JSONObject jsonObject2 = new JSONObject(adContent);
                JSONArray seatBids = jsonObject2.optJSONArray("seatbid");
                // seatbid may be an array, whose first element is taken, or a single object; both
                // shapes are accepted.
                JSONObject seatBid = seatBids != null ? seatBids.optJSONObject(0) : jsonObject2.optJSONObject("seatbid");
                if (seatBid != null && seatBid.has("bid")) {
                    JSONArray bidsArray = seatBid.getJSONArray("bid");
                    if (bidsArray.length() > 0) {
                        bidJson = bidsArray.getJSONObject(0);
                        // creativeId wins over crid when both exist. If neither exists, optString
                        // yields an empty string rather than null.
                        creativeIdValue = bidJson.has("creativeId") ? bidJson.optString("creativeId") : bidJson.optString("crid");
                    }
                }
            }
        } catch (JSONException | UnsupportedEncodingException ignored) {
        }

    }

    public final void loadSdkAdapter() {
        // Always fetches the ironSource rewarded entry, whatever this payload's own sdk and format
        // fields hold.
        this.sdkAdapter = (NetworkConfigs) AdNetworkManager.getInstance().getAdObject(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    public void refresh() {
        loadSdkAdapter();
    }

    public String getCreativeId() {
        return creativeIdValue;
    }

    public void clearAd() {
        bidJson = null;
        creativeIdValue = null;
    }

    /**
     * The bid carries no media type, so the creative type stays unknown.
     */
    public AdCreativeType getCreativeType() {
        return AdCreativeType.UNKNOWN;
    }

    @Override
    public Object getAdObject() {
        return bidJson;
    }
}
