/*
 * Holds default ad width and height for the banner, interstitial and rewarded formats, read by
 * load from the SDK config's ad_default_size object. The width and height lookups switch on
 * AdFormat and return 0 for any other format.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class AdSizeConfig2 {

    public AdSizeConfig bannerSize;
    public AdSizeConfig interstitialSize;
    public AdSizeConfig rewardedSize;

    public JSONObject defaultSizes = new JSONObject();

    public AdSizeConfig2() {
    }

    /**
     * Must run before getWidth or getHeight is asked for one of the three listed formats, since
     * the size fields stay null until then.
     */
    public void load() {
        try {
            defaultSizes = SdkConfigHolder.INSTANCE.getSdkConfigManager().getJsonObject("ad_default_size");
            bannerSize = new AdSizeConfig(defaultSizes.optJSONObject("banner").optInt("width"), defaultSizes.optJSONObject("banner").optInt("height"));
            interstitialSize = new AdSizeConfig(defaultSizes.optJSONObject("interstitial").optInt("width"), defaultSizes.optJSONObject("interstitial").optInt("height"));
            rewardedSize = new AdSizeConfig(defaultSizes.optJSONObject("rewarded").optInt("width"), defaultSizes.optJSONObject("rewarded").optInt("height"));
        } catch (NullPointerException e) {
            // A missing config or missing format entry (optJSONObject returns null) lands here and
            // sets all three sizes to 0x0, even ones already parsed; a missing width or height key
            // alone reads as 0 through optInt and does not reach this branch.
            bannerSize = new AdSizeConfig(0, 0);
            interstitialSize = new AdSizeConfig(0, 0);
            rewardedSize = new AdSizeConfig(0, 0);
        }
    }

    /**
     * Formats without a case fall through; e.g. NATIVE yields 0.
     */
    public int getWidth(AdFormat adFormat) {
        int width = 0;
        switch (adFormat) {
            case BANNER:
                width = bannerSize.getWidth();
                break;
            case INTERSTITIAL:
                width = interstitialSize.getWidth();
                break;
            case REWARDED:
                width = rewardedSize.getWidth();
                break;
        }
        return width;
    }

    public int getHeight(AdFormat adFormat) {
        int height = 0;
        switch (adFormat) {
            case BANNER:
                height = bannerSize.getHeight();
                break;
            case INTERSTITIAL:
                height = interstitialSize.getHeight();
                break;
            case REWARDED:
                height = rewardedSize.getHeight();
                break;
        }
        return height;
    }
}
