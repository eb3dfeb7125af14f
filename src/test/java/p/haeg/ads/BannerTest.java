package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.applovin.adview.AppLovinAdView;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.model.Advertisement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A banner handed to the SDK is watched through its WebView: a creative from a blocked domain is blocked (blanked,
 * the AHListener/AHIncident told); a clean one passes with nothing said to the app. In block-all test mode every
 * banner is hidden from the start and stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends SdkTestBase {

    /**
     * A ResponseInfo naming AdMob's own adapter makes the incident name the network the banner was
     * handed in as (ADMOB or GAM).
     */
    static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    /**
     * Its host is the domain on the stub backend's blocklist, so the tests expect an AUTO_REDIRECT
     * block for it.
     */
    static final String BLOCKED_PAGE = "https://blocked-ads.example/creative.html";
    /**
     * A host not on that blocklist.
     */
    static final String CLEAN_PAGE = "https://clean-ads.example/creative.html";

    @Test
    public void admobBannerFromBlockedDomainIsBlankedAndTold() throws Exception {
        AdView banner = new AdView(app, "admob-banner-unit", new Size(320, 50), new ResponseInfo(ADMOB_ADAPTER, null));
        assertBlocked(banner, AdSdk.ADMOB);
    }

    @Test
    public void gamBannerFromBlockedDomainIsBlankedAndTold() throws Exception {
        AdManagerAdView banner = new AdManagerAdView(app, "/123/gam-banner", new Size(320, 50), new ResponseInfo(ADMOB_ADAPTER, null));
        assertBlocked(banner, AdSdk.GAM);
    }

    /** ironSource and Unity banners served through AdMob mediation are checked as ironSource and Unity ones. */
    @Test
    public void ironSourceBannerThroughAdMobIsBlockedAndReported() throws Exception {
        // Handed in as ADMOB, but the network the incident names must follow the adapter class in
        // ResponseInfo.
        assertBlocked(new AdView(app, "is-banner-unit", new Size(320, 50),
                new ResponseInfo("com.google.ads.mediation.ironsource.IronSourceAdapter", null)), AdSdk.ADMOB, AdSdk.IRONSOURCE);
    }

    @Test
    public void unityBannerThroughAdMobIsBlockedAndReported() throws Exception {
        assertBlocked(new AdView(app, "unity-banner-unit", new Size(320, 50),
                new ResponseInfo("com.google.ads.mediation.unity.UnityAdapter", null)), AdSdk.ADMOB, AdSdk.UNITY);
    }

    /** A MAX banner filled by AppLovin itself: its creative is in the AppLovin ad view that the MAX ad holds. */
    @Test
    public void maxBannerFilledByAppLovinIsBlockedAndReported() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        MaxAdView banner = new MaxAdView("max-banner", app);
        AppMaxBanner appListener = new AppMaxBanner();
        banner.setListener(appListener);
        Heard heard = new Heard();
        // The load below goes through the listener the banner holds after addAd;
        // appListener.loaded being counted down shows the app's own listener still hears it.
        AppHarbr.addAd(AdFormat.BANNER, AdSdk.MAX, banner, null, heard, null, null);

        // The ad id cr-b matches the creative id the MaxAd below carries.
        AppLovinAdView view = new AppLovinAdView(app, new AppLovinAdBase(new JSONObject("{\"ads\": [{\"ad_id\": \"cr-b\"}]}")));
        Page creative = new Page(app, BLOCKED_PAGE);
        // The blocked page sits inside the AppLovin view the MaxAd holds, not in the MaxAdView
        // itself.
        view.addView(creative);
        ((MaxAdViewAdListener) AdNetworkUtils.INSTANCE.getAdListener(banner)).onAdLoaded(new MaxAd("max-banner", "cr-b",
                "AppLovin", "placement-b", null, new MaxAdWaterfallInfo(List.of()), view));
        await(appListener.loaded);
        // Handed in as MAX, reported as APPLOVIN, the network that filled it.
        assertBlocked(heard, banner, AdSdk.APPLOVIN, creative);
    }

    /** The app's MAX banner listener. */
    static class AppMaxBanner extends InterstitialTest.AppMaxListener implements MaxAdViewAdListener {
        /**
         * Expand and collapse are the banner-only callbacks; this listener has nothing to record
         * for them.
         */
        @Override public void onAdExpanded(MaxAd ad) { }
        @Override public void onAdCollapsed(MaxAd ad) { }
    }

    @Test
    public void vungleBannerWithBlockedVideoIsBlockedAndReported() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        // The banner holds the ad it plays, whose video comes from the config's blocked domain.
        VungleBanner banner = new VungleBanner(app, new Advertisement("vungle-ad", "", "vungle-creative",
                "https://blocked-ads.example/v.mp4", null));
        Heard heard = new Heard();
        // The SDK hands back a proxy of Vungle's play callback, and the test drives it in Vungle's
        // place.
        PlayAdCallback proxy = (PlayAdCallback) AppHarbr.addAd(AdFormat.BANNER, AdSdk.VUNGLE, banner, null, heard, null,
                null);

        // Starting play is what sets off the check here; no load call comes before it.
        proxy.onAdStart("");
        await(heard.blocked);
        assertSame(banner, heard.ad);
        assertEquals(Arrays.asList(AdBlockReason.AUTO_REDIRECT), heard.blockReasons);
        // Vungle's version is within the SDK config's native range, so the backend hears of the block.
        awaitReport("report", "\"action\":\"BLOCK_AND_SEND\"", "\"entry\":\"blocked-ads.example\"");
    }

    @Test
    public void cleanBannerIsVerifiedAndShown() throws Exception {
        AdView banner = new AdView(app, "admob-banner-unit", new Size(320, 50), new ResponseInfo(ADMOB_ADAPTER, null));
        Page creative = new Page(app, CLEAN_PAGE);
        Heard heard = monitor(this, new AHSdkConfiguration.Builder(API_KEY), banner, AdSdk.ADMOB, creative);

        // The impression report goes out, with no violation in it.
        idleUntil(() -> !backend.reports("report").isEmpty());
        // The report body is form-encoded; "items=" appears only when a violation is listed, which
        // is what assertBlocked waits for.
        assertTrue(backend.reports("report").get(0).body.contains("placement=admob-banner-unit"));
        assertFalse(backend.reports("report").get(0).body.contains("items="));
        // Runs the posted listener calls before the counts below are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.appLoads);
        // Latches still at 1 were never counted down: no block, no incident.
        assertEquals(1, heard.blocked.getCount());
        assertEquals(1, heard.incident.getCount());
        // Null means no replacement page was ever loaded into the WebView.
        assertNull(shadowOf(creative).getLastLoadDataWithBaseURL());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void blockAllModeHidesEvenACleanBannerForGood() throws Exception {
        AdView banner = new AdView(app, "admob-banner-unit", new Size(320, 50), new ResponseInfo(ADMOB_ADAPTER, null));
        Page creative = new Page(app, CLEAN_PAGE);
        Heard heard = monitor(this, new AHSdkConfiguration.Builder(API_KEY)
                .withDebug(new AHSdkConfiguration.DebugSettings(true, true)), banner, AdSdk.ADMOB, creative);

        // The stats report is the point to wait for here before visibility is read.
        idleUntil(() -> !backend.reports("stats").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.appLoads);
        // Hidden already, before any blocked page has rendered.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Outside this mode a blanked banner is shown again; here it stays hidden.
        render(creative, BLOCKED_PAGE);
        await(heard.blocked);
        idleUntil(() -> shadowOf(creative).getLastLoadDataWithBaseURL() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    /** A banner showing a creative from the config's blocked domain: blanked, and the app told why. */
    private void assertBlocked(BaseAdView banner, AdSdk network) throws Exception {
        assertBlocked(banner, network, network);
    }

    /** Handed in from the mediation SDK, served by the network. */
    private void assertBlocked(BaseAdView banner, AdSdk mediation, AdSdk network) throws Exception {
        Page creative = new Page(app, BLOCKED_PAGE);
        Heard heard = monitor(this, new AHSdkConfiguration.Builder(API_KEY), banner, mediation, creative);
        assertBlocked(heard, banner, network, creative);
        // Even a blocked banner's load reaches the app's listener, and only once.
        assertEquals(1, heard.appLoads);
    }

    private void assertBlocked(Heard heard, Object banner, AdSdk network, Page creative) {
        await(heard.blocked);
        await(heard.incident);
        assertSame(banner, heard.ad);
        assertEquals(AdFormat.BANNER, heard.format);
        assertEquals(Arrays.asList(AdBlockReason.AUTO_REDIRECT), heard.blockReasons);
        assertEquals(network, heard.network);
        // The incident gives the same block reasons the AHListener got.
        assertEquals(heard.blockReasons, heard.incidentBlockReasons);
        // The blocked creative is swapped for a blank page, and the violation is reported.
        idleUntil(() -> shadowOf(creative).getLastLoadDataWithBaseURL() != null);
        // The blank page comes in through loadDataWithBaseURL, with about:blank as its base.
        assertEquals("about:blank", shadowOf(creative).getLastLoadDataWithBaseURL().baseUrl);
        // Only a report with "items=" is the reported violation; other reports may come first.
        idleUntil(() -> backend.reports("report").stream().anyMatch(report -> report.body.contains("items=")));
    }

    /** Initializes, hands the banner (its creative loaded) to the SDK, and has the network tell it loaded. */
    static Heard monitor(SdkTestBase test, AHSdkConfiguration.Builder configuration, BaseAdView banner, AdSdk network,
                         Page creative) throws Exception {
        test.backend.activate(API_KEY);
        assertEquals("success", test.initialize(configuration));
        // The WebView is in the banner before addAd and before the load is announced.
        banner.addView(creative);
        Heard heard = new Heard();
        banner.setAdListener(heard.appListener);
        AppHarbr.addAd(AdFormat.BANNER, network, banner, null, heard, null, null);
        // Fired on the listener the banner holds after addAd, not on heard.appListener directly;
        // the tests expect appLoads to end at 1.
        banner.getAdListener().onAdLoaded();
        return heard;
    }

    /** What the app's listeners heard. */
    static class Heard implements AHIncident {
        /**
         * One count each: a repeated call changes nothing, and a count still at 1 after idling
         * means the call never came.
         */
        final CountDownLatch blocked = new CountDownLatch(1);
        final CountDownLatch incident = new CountDownLatch(1);
        int appLoads;
        int incidents;
        Object ad;
        AdFormat format;
        AdSdk network;
        List<AdBlockReason> blockReasons;
        List<AdBlockReason> incidentBlockReasons;
        List<AdBlockReason> reportReasons;
        final AdListener appListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                appLoads++;
            }
        };

        @Override
        public void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
            this.ad = ad;
            this.format = adFormat;
            blockReasons = Arrays.asList(reasons);
            blocked.countDown();
        }

        @Override
        public void onAdIncident(Object ad, String placement, AdSdk adSdk, String adUnit, AdFormat adFormat,
                                 AdBlockReason[] blockReasons, AdBlockReason[] reportReasons) {
            network = adSdk;
            incidentBlockReasons = Arrays.asList(blockReasons);
            this.reportReasons = Arrays.asList(reportReasons);
            incidents++;
            incident.countDown();
        }
    }

    /**
     * The ad's WebView, with its page loaded, answering the page functions that the SDK's wrapper script gives a
     * real page (Robolectric's WebView runs no script): the page's address, its tag and html, its timing.
     */
    static class Page extends WebView {
        Page(Context context, String url) {
            super(context);
            // Loading the URL makes getUrl() return it, and the script answers below are built
            // from it.
            loadUrl(url);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The super call keeps Robolectric's record of the script.
            super.evaluateJavascript(script, callback);
            // Scripts are matched by prefix, and any other script gets "null". JSONObject.quote
            // makes the address a JSON string, the form evaluateJavascript results come in.
            String answer = script.startsWith("window.location.href") ? JSONObject.quote(getUrl())
                    : script.startsWith("window.getHtml") ? "{\"html\":\"<html><body>ad</body></html>\"}"
                    : script.startsWith("window.getTag") ? "{\"tag\":\"<script src='" + getUrl() + "'></script>\"}"
                    : script.startsWith("window.getTiming") ? "{\"cr\":1,\"pt\":{\"load\":5}}" : "null";
            if (callback != null) {
                // Answered later on the main looper, as a real WebView does, so tests must idle
                // the main looper to get the answers.
                new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(answer));
            }
        }
    }

    /** Waits until the SDK has put its client on the WebView, then plays the page loading the URL through it. */
    static void render(WebView webView, String url) {
        // Until the SDK's wrapper is installed, the calls below would reach a different client.
        idleUntil(() -> webView.getWebViewClient() instanceof WebViewClientWrapper);
        webView.loadUrl(url);
        // Started first, then the resource, in the order a real load calls them.
        webView.getWebViewClient().onPageStarted(webView, url, null);
        webView.getWebViewClient().onLoadResource(webView, url);
    }

}
