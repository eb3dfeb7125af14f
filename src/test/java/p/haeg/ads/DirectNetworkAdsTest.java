/*
 * Tests that ads handed to AppHarbr.addAd straight from their network are checked when the
 * network's callback fires. Each test initializes the SDK against the test backend and wraps a
 * creative in the network's own ad object. It passes that object to addAd with a recording app
 * listener and a BannerTest.Heard, then calls the network's callback on the object addAd returns.
 * assertBlocked waits for the block and the incident, checks which ad, format and network were
 * reported, and polls the backend until a report names the network with a block action. The app
 * listeners are dynamic proxies that only record callback names, so each test can check what still
 * reached the app.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ads that the app hands in straight from their network (a Fyber interstitial, an ironSource banner, a Pangle native
 * ad), each with a creative from the blocked domain: blocked and told with their network and format, and reported to
 * the backend, while the app's own listener still hears the network's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectNetworkAdsTest extends SdkTestBase {

    @Test
    public void fyberInterstitialIsBlockedWhenAvailable() throws Exception {
        // Every test starts from an initialized SDK; initialized() also fails the test unless
        // initialization returned "success".
        initialized();
        // Fyber keeps the loaded ad in a spot: its controller for the placement, and the creative's WebView.
        InneractiveAdSpotManager.get().spots.put("spot", new InneractiveAdSpot(new BannerTest.Page(app,
                BannerTest.BLOCKED_PAGE), new InneractiveFullscreenUnitController("fyber-unit", true), true));
        List<String> appHeard = new ArrayList<>();
        BannerTest.Heard heard = new BannerTest.Heard();
        // addAd returns the object the network will call, cast here to the network's listener
        // type; its calls reach the SDK and then the app listener.
        InterstitialListener proxy = (InterstitialListener) AppHarbr.addAd(AdFormat.INTERSTITIAL, AdSdk.FYBER,
                "fyber-unit", appListener(InterstitialListener.class, appHeard), heard, null, null);

        // Firing the network's "available" callback is what leads to the check of the spot's
        // creative.
        proxy.onAvailable("fyber-unit");
        // The spot map belongs to the manager returned by get(), so this spot is removed before
        // the assertions and cannot be found by later tests in the same run.
        InneractiveAdSpotManager.get().spots.clear();

        assertBlocked(heard, "fyber-unit", AdSdk.FYBER, AdFormat.INTERSTITIAL);
        assertEquals(List.of("onAvailable"), appHeard);
        // The result is looked up by the same placement string that was passed to addAd.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getInterstitialResult("fyber-unit").getAdStateResult());
    }

    @Test
    public void ironSourceBannerIsBlockedOnLoad() throws Exception {
        initialized();
        IronSourceBannerLayout banner = new IronSourceBannerLayout(app);
        BannerTest.Page creative = new BannerTest.Page(app, BannerTest.BLOCKED_PAGE);
        // The creative is a child view of the banner layout, and that layout is the ad handed to
        // addAd.
        banner.addView(creative);
        List<String> appHeard = new ArrayList<>();
        BannerTest.Heard heard = new BannerTest.Heard();
        BannerListener proxy = (BannerListener) AppHarbr.addAd(AdFormat.BANNER, AdSdk.IRONSOURCE, banner,
                appListener(BannerListener.class, appHeard), heard, null, null);

        proxy.onBannerAdLoaded();

        assertBlocked(heard, banner, AdSdk.IRONSOURCE, AdFormat.BANNER);
        assertEquals(List.of("onBannerAdLoaded"), appHeard);
        // Blocking reloads the creative's content, so the test waits for a loadDataWithBaseURL
        // call and then checks its base URL is "about:blank".
        idleUntil(() -> shadowOf(creative).getLastLoadDataWithBaseURL() != null);
        assertEquals("about:blank", shadowOf(creative).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void pangleNativeAdIsBlocked() throws Exception {
        initialized();
        // Only the description text names the blocked domain; the icon comes from another host.
        PAGNativeAd ad = new PAGNativeAd(new PAGNativeAdData("Title", "Visit https://blocked-ads.example/offer",
                "Install", new PAGNativeAdData.Image("https://cdn.example/icon.png"),
                PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage));
        BannerTest.Heard heard = new BannerTest.Heard();

        // For a native ad addAd returns an AdResult rather than a listener, and no app listener is
        // given.
        AdResult result = (AdResult) AppHarbr.addAd(AdFormat.NATIVE, AdSdk.PANGLE, ad, null, heard, null, null);

        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        assertBlocked(heard, ad, AdSdk.PANGLE, AdFormat.NATIVE);

        // An ad without an icon is checked the same way.
        PAGNativeAd noIcon = new PAGNativeAd(new PAGNativeAdData("Title", "Visit https://blocked-ads.example/offer",
                "Install", null, PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage));
        assertEquals(AdStateResult.BLOCKED, ((AdResult) AppHarbr.addAd(AdFormat.NATIVE, AdSdk.PANGLE, noIcon, null,
                new BannerTest.Heard(), null, null)).getAdStateResult());
    }

    @Test
    public void pangleBannerWhoseVideoHasNoUrlReachesTheApp() throws Exception {
        initialized();
        List<String> appHeard = new ArrayList<>();
        // Here the ad handed to addAd is the banner's placement string, and the later ad's
        // "tag_id" matches it.
        PAGBannerAdLoadListener proxy = (PAGBannerAdLoadListener) AppHarbr.addAd(AdFormat.BANNER, AdSdk.PANGLE,
                "pangle-banner", appListener(PAGBannerAdLoadListener.class, appHeard), new BannerTest.Heard(), null, null);
        // The banner view holds the creative's data: a video that names no URL.
        TextView view = new TextView(app);
        // The text becomes {"creative":{"video":{}}}: a video object with no fields at all.
        view.setText(new JSONObject().put("creative", new JSONObject().put("video", new JSONObject())).toString());

        proxy.onAdLoaded(new PAGBannerAd(view, Map.of("tag_id", "pangle-banner")));

        // The only check is that the app's onAdLoaded is reached even though the video names no
        // URL.
        idleUntil(() -> appHeard.contains("onAdLoaded"));
    }

    void initialized() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
    }

    /** The app's own listener of that type: keeps the names of the callbacks it hears. */
    static <T> T appListener(Class<T> type, List<String> heard) {
        // The handler records the method name and returns null, so these listeners suit void
        // callbacks only; a method returning a primitive would throw NullPointerException on that
        // null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            heard.add(method.getName());
            return null;
        }));
    }

    /** The app was told of the block, with the network and format, and the backend heard it. */
    void assertBlocked(BannerTest.Heard heard, Object ad, AdSdk network, AdFormat format) {
        // Both the block and the incident must be heard before the ad, format and network are
        // compared.
        await(heard.blocked);
        await(heard.incident);
        assertSame(ad, heard.ad);
        assertEquals(format, heard.format);
        assertEquals(network, heard.network);
        // Report bodies are URL-encoded, so each is decoded first; the "&" after the id stops a
        // prefix match, so an id of 1 does not match a body holding "sdk=12".
        idleUntil(() -> backend.reports("report").stream()
                .map(report -> URLDecoder.decode(report.body, StandardCharsets.UTF_8))
                .anyMatch(body -> body.contains("sdk=" + network.getId() + "&")
                        && body.contains("\"action\":\"BLOCK_AND_SEND\"")));
    }
}
