package p.haeg.ads;

import static org.junit.Assert.assertEquals;

import android.util.ArrayMap;
import android.util.Pair;

import com.adsbynimbus.openrtb.response.BidResponse;
import com.adsbynimbus.request.NimbusResponse;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The app hands in its in-app bidding objects; the SDK takes the creative of the ad that won the bid from them.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBiddingTest extends SdkTestBase {

    @Test
    public void nimbusBidGivesTheCreativeOfABlockedGamBanner() throws Exception {
        NimbusResponse nimbus = new NimbusResponse(new BidResponse("nimbus-crid-42", "static",
                "<div><a href=\"https://blocked-ads.example/click\">ad</a></div>"));
        List<String> asked = new ArrayList<>();
        InAppBidding bidding = new InAppBidding() {
            @Override
            public Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId) {
                return null;
            }

            @Override
            public Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId) {
                asked.add(adFormat + " " + mediationAdUnitId);
                return nimbus;
            }
        };
        AdManagerAdView banner = new AdManagerAdView(app, "/123/banner", null, null);

        List<Object> heard = incidentOfBlockedGamBanner(banner, bidding);

        // The app's object was asked for by the banner's format and GAM ad unit; the incident names the bidder and
        // the creative id of its bid.
        assertEquals("BANNER /123/banner", asked.get(0));
        assertEquals(Arrays.asList(Arrays.asList(banner, AdSdk.NIMBUS, "nimbus-crid-42",
                Arrays.asList(AdBlockReason.AUTO_REDIRECT))), heard);
    }

    @Test
    public void prebidBidGivesTheCreativeOfABlockedGamBanner() throws Exception {
        String cacheId = "5c2d1d4e-0f3a-4c9b-9a7e-2b6f8d1c3e50";
        // The app's Prebid object holds the bid's targeting and the bid response; the GAM ad's JSON names the cache
        // id of the bid that won.
        ArrayMap<String, String> targeting = new ArrayMap<>();
        targeting.put("hb_cache_id", cacheId);
        JSONObject bid = new JSONObject().put("crid", "prebid-crid-7").put("adm", "<div>ad</div>")
                .put("ext", new JSONObject().put("prebid", new JSONObject().put("targeting", new JSONObject(targeting))));
        Pair<?, ?> prebid = Pair.create(targeting, new BaseNetworkTask(new JSONObject().put("seatbid", new JSONArray()
                .put(new JSONObject().put("bid", new JSONArray().put(bid)))).toString()));
        AdManagerAdView banner = new AdManagerAdView(app, "/123/banner", null, null);
        banner.setAdJson(new JSONObject().put("html", "<script src='https://cache.example/?hb_cache_id=" + cacheId
                + "'></script>").toString());

        List<Object> heard = incidentOfBlockedGamBanner(banner, new InAppBidding() {
            @Override
            public Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId) {
                return prebid;
            }

            @Override
            public Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId) {
                return null;
            }
        });

        assertEquals(Arrays.asList(Arrays.asList(banner, AdSdk.PREBID, "prebid-crid-7",
                Arrays.asList(AdBlockReason.AUTO_REDIRECT))), heard);
    }

    /** Hands in the GAM banner, showing a blocked page, with the app's bidding object; returns the incident heard. */
    private List<Object> incidentOfBlockedGamBanner(AdManagerAdView banner, InAppBidding bidding) throws Exception {
        backend.activate(API_KEY);
        // The GAM line item renders the bid: the app lists its banner under GAM.
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY).withNetworkPlacements(
                Map.of(AdSdk.GAM, Map.of(AdFormat.BANNER, List.of(AdSdk.GAM.getName()))))));
        banner.addView(new BannerTest.Page(app, BannerTest.BLOCKED_PAGE));
        CountDownLatch incident = new CountDownLatch(1);
        List<Object> heard = new ArrayList<>();
        AHIncident listener = new AHIncident() {
            @Override
            public void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
            }

            @Override
            public void onAdIncident(Object ad, String placement, AdSdk adSdk, String adUnit, AdFormat adFormat,
                                     AdBlockReason[] blockReasons, AdBlockReason[] reportReasons) {
                heard.add(Arrays.asList(ad, adSdk, adUnit, Arrays.asList(blockReasons)));
                incident.countDown();
            }
        };

        AppHarbr.addAd(AdFormat.BANNER, AdSdk.GAM, banner, null, listener, bidding, null);
        banner.getAdListener().onAdLoaded();
        await(incident);
        return heard;
    }
}
