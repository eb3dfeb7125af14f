/*
 * Tests that interstitials handed in through AppHarbr.addAd are analyzed on load. The tests cover
 * a MAX ad, a GAM ad filled by its AppLovin adapter, and three cases that are not analyzed on
 * load. Each test passes the ad, the app's load listener and an Analyze listener to addAd, feeds a
 * built ad into the returned proxy, and waits on both the app's latch and the analyze latch. It
 * then checks the AHAdAnalyzedResult, the ad object reported, and AppHarbr.getInterstitialResult.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * An interstitial handed in through the facade is analyzed on load, the app's AHAnalyze hears it, and its
 * result can be asked before it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends SdkTestBase {


    /** The app's listener: keeps what onAdAnalyzed was told. */
    static class Analyze implements AHAnalyze {
        /**
         * Opens after the first onAdAnalyzed only. A later call would overwrite the fields without
         * waking anyone.
         */
        final CountDownLatch analyzed = new CountDownLatch(1);
        /**
         * The fields are volatile because the callback may run on another thread. They are written
         * before countDown, so a thread past await sees them.
         */
        volatile AHAdAnalyzedResult result;
        volatile Object ad;

        @Override
        public void onAdAnalyzed(Object ad, AdFormat adFormat, String adUnit, AHAdAnalyzedResult result) {
            this.ad = ad;
            this.result = result;
            analyzed.countDown();
        }

        @Override
        public void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
        }
    }

    /** The app's MAX listener: counts onAdLoaded. */
    static class AppMaxListener implements MaxAdListener {
        /**
         * A single count, so await(loaded) passes after the first onAdLoaded.
         */
        final CountDownLatch loaded = new CountDownLatch(1);

        @Override public void onAdLoaded(MaxAd ad) { loaded.countDown(); }
        @Override public void onAdDisplayed(MaxAd ad) { }
        @Override public void onAdHidden(MaxAd ad) { }
        @Override public void onAdClicked(MaxAd ad) { }
        @Override public void onAdLoadFailed(String adUnitId, MaxError error) { }
        @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
    }

    /** An AppLovin video creative's ad response, for the ad unit's zone: what the SDK finds by reflection. */
    static AppLovinAdBase appLovinResponse(String videoUrl) throws Exception {
        // zone_id matches the "max-unit" ad unit, and ad_id matches the creative id "cr-1" that
        // appLovinVideo gives MaxAd. Only the video field is filled. Compare the html-only
        // creative at the MRAID case, which waits for display.
        return new AppLovinAdBase(new JSONObject("{\"zone_id\": \"max-unit\", \"ads\": [{\"ad_id\": \"cr-1\", "
                + "\"html\": \"\", \"xml\": \"\", \"video\": \"" + videoUrl + "\"}]}"));
    }

    /** The creative as MAX serves it. */
    static MaxAd appLovinVideo(String videoUrl) throws Exception {
        // This wraps appLovinResponse as the MaxAd's response, with the same unit, creative id
        // "cr-1", network "AppLovin", and an empty waterfall.
        return new MaxAd("max-unit", "cr-1", "AppLovin", "placement-1", null, new MaxAdWaterfallInfo(List.of()),
                appLovinResponse(videoUrl));
    }

    @Test
    public void maxInterstitialIsAnalyzedOnLoadAndVerified() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));

        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-unit");
        AppMaxListener app = new AppMaxListener();
        Analyze analyze = new Analyze();
        MaxAdListener proxy = (MaxAdListener) AppHarbr.addAd(AdFormat.INTERSTITIAL, AdSdk.MAX, interstitial, app,
                analyze, null, null);
        // Before any load has been proxied, the state is UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getInterstitialResult(interstitial).getAdStateResult());

        proxy.onAdLoaded(appLovinVideo("https://cdn.good.example/v.mp4"));
        await(app.loaded);
        // Both latches are awaited, because the app's onAdLoaded and onAdAnalyzed are separate
        // signals.
        await(analyze.analyzed);

        assertEquals(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD, analyze.result);
        // For MAX, the ad reported is the app's MaxInterstitialAd, not the MaxAd passed to
        // onAdLoaded.
        assertEquals(interstitial, analyze.ad);
        // After a successful analysis on load, the interstitial's state is VERIFIED even though it
        // has not been shown.
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getInterstitialResult(interstitial).getAdStateResult());
    }

    @Test
    public void gamInterstitialMediatingAppLovinIsAnalyzedOnLoad() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));

        AHGamInterstitialAd interstitial = new AHGamInterstitialAd();
        CountDownLatch loaded = new CountDownLatch(1);
        AdManagerInterstitialAdLoadCallback app = new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                loaded.countDown();
            }
        };
        Analyze analyze = new Analyze();
        AdManagerInterstitialAdLoadCallback proxy = (AdManagerInterstitialAdLoadCallback) AppHarbr.addAd(
                AdFormat.INTERSTITIAL, AdSdk.GAM, interstitial, app, analyze, null, null);

        // GAM's ad as its AppLovin mediation adapter filled it.
        String adapter = AppLovinMediationAdapter.class.getName();
        // GAM's response names the AppLovin adapter class, and the adapter instance carries the
        // same kind of AppLovin response as the MAX test.
        AdManagerInterstitialAd ad = new AdManagerInterstitialAd("gam-unit", new ResponseInfo(adapter, List.of()),
                new AppLovinMediationAdapter(appLovinResponse("https://cdn.good.example/v.mp4")));
        proxy.onAdLoaded(ad);
        await(loaded);
        await(analyze.analyzed);

        assertEquals(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD, analyze.result);
        // For GAM, the ad reported is the AdManagerInterstitialAd that was loaded, not the
        // AHGamInterstitialAd wrapper.
        assertEquals(ad, analyze.ad);
        // The wrapper holds the loaded GAM ad after the proxied load.
        assertEquals(ad, interstitial.getGamInterstitialAd());
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getInterstitialResult(interstitial).getAdStateResult());
    }

    /** What the SDK can't check on load it says so: a MRAID creative is checked on display, an unknown network not. */
    @Test
    public void unanalyzedInterstitialsSayWhyAndStayUnknown() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));

        MaxInterstitialAd mraid = new MaxInterstitialAd("max-unit");
        AppMaxListener maxApp = new AppMaxListener();
        Analyze onDisplay = new Analyze();
        MaxAdListener maxProxy = (MaxAdListener) AppHarbr.addAd(AdFormat.INTERSTITIAL, AdSdk.MAX, mraid, maxApp,
                onDisplay, null, null);
        // This creative has html and no video, and the test expects the result
        // WILL_ANALYZE_ON_DISPLAY.
        maxProxy.onAdLoaded(new MaxAd("max-unit", "cr-3", "AppLovin", "placement-1", null,
                new MaxAdWaterfallInfo(List.of()), new AppLovinAdBase(new JSONObject("{\"zone_id\": \"max-unit\", "
                + "\"ads\": [{\"ad_id\": \"cr-3\", \"html\": \"<div>mraid</div>\", \"xml\": \"\", \"video\": \"\"}]}"))));
        await(maxApp.loaded);
        await(onDisplay.analyzed);
        assertEquals(AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY, onDisplay.result);
        // An ad left for display has no verdict yet, so it stays UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getInterstitialResult(mraid).getAdStateResult());

        // AdMob's own interstitial is checked in its AdActivity, on display.
        InterstitialAd admob = new InterstitialAd("admob-unit",
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", List.of()), null);
        Analyze admobOnDisplay = new Analyze();
        // The app's callback here is a bare InterstitialAdLoadCallback; only the Analyze
        // listener's latch is awaited.
        InterstitialAdLoadCallback admobProxy = (InterstitialAdLoadCallback) AppHarbr.addAd(AdFormat.INTERSTITIAL,
                AdSdk.ADMOB, admob, new InterstitialAdLoadCallback(), admobOnDisplay, null, null);
        admobProxy.onAdLoaded(admob);
        await(admobOnDisplay.analyzed);
        assertEquals(AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY, admobOnDisplay.result);
        assertEquals(admob, admobOnDisplay.ad);
        // The next ad loaded through the same callback is the one whose full-screen events the SDK follows.
        InterstitialAd next = new InterstitialAd("admob-unit-2",
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", List.of()), null);
        // An anonymous subclass gives a distinct instance, so a replacement can be detected by
        // reference.
        FullScreenContentCallback appCallback = new FullScreenContentCallback() { };
        next.setFullScreenContentCallback(appCallback);
        admobProxy.onAdLoaded(next);
        // This waits until the second ad's full-screen callback is no longer the app's own, which
        // shows that a second load through the same proxy is followed too.
        idleUntil(() -> next.getFullScreenContentCallback() != appCallback);

        AHGamInterstitialAd unknown = new AHGamInterstitialAd();
        CountDownLatch loaded = new CountDownLatch(1);
        Analyze notAnalyzed = new Analyze();
        AdManagerInterstitialAdLoadCallback gamProxy = (AdManagerInterstitialAdLoadCallback) AppHarbr.addAd(
                AdFormat.INTERSTITIAL, AdSdk.GAM, unknown, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd ad) {
                        loaded.countDown();
                    }
                }, notAnalyzed, null, null);
        // The adapter class named here is none the SDK knows, so the result is
        // NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH.
        gamProxy.onAdLoaded(new AdManagerInterstitialAd("gam-unit",
                new ResponseInfo("com.example.mediation.UnknownAdapter", List.of()), null));
        await(loaded);
        await(notAnalyzed.analyzed);
        assertEquals(AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH, notAnalyzed.result);
        // An ad that was not analyzed keeps the UNKNOWN state it had before load.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getInterstitialResult(unknown).getAdStateResult());
    }
}
