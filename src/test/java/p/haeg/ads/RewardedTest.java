/*
 * Tests the SDK's handling of rewarded and rewarded interstitial ads handed to AppHarbr.addAd with
 * the app's load callback and an AHListener. Each test passes an ad holder or network ad object to
 * addAd and gets back a proxy callback, then calls onAdLoaded on it with an ad built in the test.
 * The SDK checks the creative either at load, when the ad carries a WebView, or at show, through
 * the full-screen callback it puts on the ad, whose events it then forwards to the app's callback.
 * Results are read back with AppHarbr.getRewardedResult keyed by the object given to addAd, and
 * reports by polling the test backend. The last tests cover an adapter the SDK does not know and
 * the format and network pairs that addAd refuses.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;


/**
 * Rewarded ads handed in for monitoring (AdMob, MAX) are followed and blocked when their creative uses a blocked
 * domain; the same for rewarded interstitials of AdMob and GAM, through AdapterFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedTest extends SdkTestBase {


    /**
     * Used both as the page the creative's WebView loads and as the URL expected in the backend
     * report.
     */
    static final String BLOCKED_URL = "https://blocked-ads.example/creative.html";

    /** The app's AHListener: keeps the first onAdBlocked. */
    static class Blocks implements AHListener {
        /**
         * Count 1, so a test can wait for the first block; the volatile fields are read on the
         * test thread after that wait.
         */
        final CountDownLatch blocked = new CountDownLatch(1);
        volatile Object ad;
        volatile AdFormat format;
        volatile AdBlockReason[] reasons;

        @Override
        public void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
            // Only the first onAdBlocked is kept; a later one would otherwise overwrite what the
            // test asserts on.
            if (blocked.getCount() > 0) {
                this.ad = ad;
                this.format = adFormat;
                this.reasons = reasons;
                blocked.countDown();
            }
        }
    }

    /** The app's full-screen callback: counts the show that the SDK forwards to it. */
    static class AppFullScreen extends FullScreenContentCallback {
        final CountDownLatch shown = new CountDownLatch(1);

        @Override
        public void onAdShowedFullScreenContent() {
            shown.countDown();
        }
    }

    /**
     * One adapter response naming AdMob's own adapter class; a test that names an unknown adapter
     * class instead gets AD_NETWORK_NOT_SUPPORTED.
     */
    static ResponseInfo servedByAdMob() {
        return new ResponseInfo(null, List.of(
                new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", null, new Bundle())));
    }

    /** A WebView that has loaded the creative from that URL. */
    static WebView creative(Activity activity, String url) {
        WebView webView = new BannerTest.Page(activity, url);
        // Setting the WebView as the activity's content puts the creative on screen in that
        // activity, as a network would when it shows the ad.
        activity.setContentView(webView);
        return webView;
    }

    void initialized() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
    }

    @Test
    public void admobRewardedBlockedOnShow() throws Exception {
        initialized();
        // The holder receives the loaded ad, which the test reads back with getAdMobRewardedAd,
        // and it keys the rewarded result.
        AHAdMobRewardedAd ahAd = new AHAdMobRewardedAd();
        CountDownLatch loaded = new CountDownLatch(1);
        RewardedAdLoadCallback app = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                loaded.countDown();
            }
        };
        Blocks blocks = new Blocks();
        RewardedAdLoadCallback proxy = (RewardedAdLoadCallback) AppHarbr.addAd(AdFormat.REWARDED, AdSdk.ADMOB, ahAd,
                app, blocks, null, null);

        // No WebView is given with this ad, so there is nothing to check at load; the check
        // happens when the ad is shown.
        RewardedAd ad = new RewardedAd("rewarded-unit", servedByAdMob(), null);
        AppFullScreen appFullScreen = new AppFullScreen();
        // The app's callback is set before the load, so the SDK finds it on the ad and must keep
        // forwarding to it after putting its own in place.
        ad.setFullScreenContentCallback(appFullScreen);
        proxy.onAdLoaded(ad);
        await(loaded);
        assertSame(ad, ahAd.getAdMobRewardedAd());
        assertNotSame("the SDK follows the ad's full-screen events", appFullScreen, ad.getFullScreenContentCallback());

        // Google's SDK shows the ad in its AdActivity, then tells the ad's full-screen callback.
        creative(Robolectric.buildActivity(AdActivity.class).setup().get(), BLOCKED_URL);
        // The callback now on the ad is the SDK's one; calling it stands in for Google's SDK
        // reporting the show.
        ad.getFullScreenContentCallback().onAdShowedFullScreenContent();
        // Waiting for the app's callback first shows the show was forwarded even though the ad is
        // about to be blocked.
        await(appFullScreen.shown);
        await(blocks.blocked);

        assertSame("the listener is told of the network's ad", ad, blocks.ad);
        assertEquals(AdFormat.REWARDED, blocks.format);
        // The reason is the one the blocklist config gives the domain (its id 1).
        assertEquals(AdBlockReason.fromId(1), blocks.reasons[0]);
        // The result is keyed by the holder given to addAd, not by the RewardedAd.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getRewardedResult(ahAd).getAdStateResult());
        // The report must carry the ad unit as its placement and the creative's URL.
        awaitReport("report", "placement=rewarded-unit", "url=" + BLOCKED_URL);
    }

    @Test
    public void gamRewardedDismissalReachesTheAppOnce() throws Exception {
        initialized();
        AHGamRewardedAd ahAd = new AHGamRewardedAd();
        CountDownLatch loaded = new CountDownLatch(1);
        RewardedAdLoadCallback proxy = (RewardedAdLoadCallback) AppHarbr.addAd(AdFormat.REWARDED, AdSdk.GAM, ahAd,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        loaded.countDown();
                    }
                }, new Blocks(), null, null);
        // A GAM-style ad unit path, but the response still names the AdMob adapter.
        RewardedAd ad = new RewardedAd("/123/rewarded", servedByAdMob(), null);
        AtomicInteger dismissed = new AtomicInteger();
        FullScreenContentCallback appFullScreen = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                dismissed.incrementAndGet();
            }
        };
        ad.setFullScreenContentCallback(appFullScreen);
        proxy.onAdLoaded(ad);
        await(loaded);
        // The main looper is drained before checking that the SDK has replaced the app's callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("the SDK follows the ad's full-screen events", appFullScreen, ad.getFullScreenContentCallback());

        // Fires the dismissal through the SDK's callback, which forwards it to the app.
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        // The SDK lets go of the ad once it has handed the dismissal on.
        idleUntil(() -> ahAd.getGamRewardedAd() == null);
        // The looper is drained again so any second forwarding would have run; a count of 1 shows
        // the app heard the dismissal once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed.get());
    }

    /** The app's MAX rewarded listener: counts onAdLoaded. */
    static class AppMaxListener implements MaxRewardedAdListener {
        final CountDownLatch loaded = new CountDownLatch(1);

        @Override public void onAdLoaded(MaxAd ad) { loaded.countDown(); }
        @Override public void onAdDisplayed(MaxAd ad) { }
        @Override public void onAdHidden(MaxAd ad) { }
        @Override public void onAdClicked(MaxAd ad) { }
        @Override public void onAdLoadFailed(String adUnitId, MaxError error) { }
        @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
        @Override public void onRewardedVideoStarted(MaxAd ad) { }
        @Override public void onRewardedVideoCompleted(MaxAd ad) { }
        @Override public void onUserRewarded(MaxAd ad, MaxReward reward) { }
    }

    @Test
    public void maxRewardedBlockedOnLoad() throws Exception {
        initialized();
        // For MAX, the MaxRewardedAd itself is the ad given to addAd, the key for its result, and
        // the ad reported in onAdBlocked.
        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        AppMaxListener app = new AppMaxListener();
        Blocks blocks = new Blocks();
        MaxRewardedAdListener proxy = (MaxRewardedAdListener) AppHarbr.addAd(AdFormat.REWARDED, AdSdk.MAX, rewarded,
                app, blocks, null, null);
        // Before any ad has loaded, the state is UNKNOWN rather than blocked or clean.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getRewardedResult(rewarded).getAdStateResult());

        // An AppLovin video creative as MAX serves it, its video on a blocked domain.
        JSONObject response = new JSONObject("{\"zone_id\": \"max-rewarded\", \"ads\": [{\"ad_id\": \"cr-2\", "
                + "\"html\": \"\", \"xml\": \"\", \"video\": \"https://blocked-ads.example/v.mp4\"}]}");
        // The MaxAd names the ad unit "max-rewarded", creative "cr-2", network "AppLovin" and
        // placement "placement-2", and carries the AppLovin ad built from the response.
        proxy.onAdLoaded(new MaxAd("max-rewarded", "cr-2", "AppLovin", "placement-2", null,
                new MaxAdWaterfallInfo(List.of()), new AppLovinAdBase(response)));
        await(app.loaded);
        await(blocks.blocked);

        // The reported ad is the MaxRewardedAd passed to addAd, not the MaxAd from the callback.
        assertSame(rewarded, blocks.ad);
        assertEquals(AdFormat.REWARDED, blocks.format);
        assertEquals(AdBlockReason.fromId(1), blocks.reasons[0]);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getRewardedResult(rewarded).getAdStateResult());
        // AppLovin's version is within the SDK config's native range, so the backend hears of the block; the report
        // names the ad unit as the placement, not the creative id.
        awaitReport("report", "placement=max-rewarded", "\"action\":\"BLOCK_AND_SEND\"", "\"entry\":\"blocked-ads.example\"");
    }

    @Test
    public void maxRewardedFromMintegralIsReportedUnderItsNetworkPlacement() throws Exception {
        initialized();
        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        AppMaxListener app = new AppMaxListener();
        Blocks blocks = new Blocks();
        MaxRewardedAdListener proxy = (MaxRewardedAdListener) AppHarbr.addAd(AdFormat.REWARDED, AdSdk.MAX, rewarded,
                app, blocks, null, null);
        // A Mintegral-served ad carries no AppLovin ad object, so there is nothing to check at
        // load.
        MaxAd ad = new MaxAd("max-rewarded", "cr-3", "Mintegral", "mintegral-placement", null,
                new MaxAdWaterfallInfo(List.of()), null);
        proxy.onAdLoaded(ad);
        await(app.loaded);

        // Mintegral shows the ad in its own activity, whose WebView loads the creative.
        creative(Robolectric.buildActivity(MBRewardVideoActivity.class).setup().get(), BLOCKED_URL);
        // The display callback on the proxy leads to the check of the creative now in the
        // Mintegral activity.
        proxy.onAdDisplayed(ad);
        await(blocks.blocked);
        // The report names the network's own placement through unit_id_override.
        awaitReport("report", "unit_id_override=mintegral-placement");
    }

    @Test
    public void admobRewardedInterstitialBlockedOnLoad() throws Exception {
        AHAdmobRewardedInterstitialAd ahAd = new AHAdmobRewardedInterstitialAd();
        // The method reference lets the shared steps read the loaded ad back from either holder
        // type.
        rewardedInterstitialBlockedOnLoad(AdSdk.ADMOB, ahAd, ahAd::getRewardedInterstitialAd);
    }

    @Test
    public void gamRewardedInterstitialBlockedOnLoad() throws Exception {
        AHGAMRewardedInterstitialAd ahAd = new AHGAMRewardedInterstitialAd();
        rewardedInterstitialBlockedOnLoad(AdSdk.GAM, ahAd, ahAd::getRewardedInterstitialAd);
    }

    /** The creative's WebView, found in the loaded ad, loads a blocked domain. */
    void rewardedInterstitialBlockedOnLoad(AdSdk sdk, Object ahAd, Supplier<RewardedInterstitialAd> held)
            throws Exception {
        initialized();
        CountDownLatch loaded = new CountDownLatch(1);
        RewardedInterstitialAdLoadCallback app = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                loaded.countDown();
            }
        };
        Blocks blocks = new Blocks();
        RewardedInterstitialAdLoadCallback proxy = (RewardedInterstitialAdLoadCallback) AppHarbr.addAd(
                AdFormat.REWARDED_INTERSTITIAL, sdk, ahAd, app, blocks, null, null);

        // This time the WebView is put inside the ad itself, so the SDK can check it at load
        // without any show.
        WebView webView = creative(Robolectric.buildActivity(Activity.class).setup().get(), BLOCKED_URL);
        RewardedInterstitialAd ad = new RewardedInterstitialAd("ri-unit", servedByAdMob(), webView);
        AppFullScreen appFullScreen = new AppFullScreen();
        ad.setFullScreenContentCallback(appFullScreen);
        proxy.onAdLoaded(ad);
        await(loaded);
        await(blocks.blocked);

        assertSame(ad, held.get());
        assertSame(ad, blocks.ad);
        assertEquals(AdFormat.REWARDED_INTERSTITIAL, blocks.format);
        assertEquals(AdBlockReason.fromId(1), blocks.reasons[0]);
        // Rewarded interstitial results are also read through getRewardedResult, keyed by the
        // holder.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getRewardedResult(ahAd).getAdStateResult());
        awaitReport("report", "placement=ri-unit", "url=" + BLOCKED_URL);
        // The SDK follows the show and forwards it to the app's own callback.
        assertNotSame(appFullScreen, ad.getFullScreenContentCallback());
        // Showing is still forwarded after the block: the SDK's callback passes the show to the
        // app's one.
        ad.getFullScreenContentCallback().onAdShowedFullScreenContent();
        await(appFullScreen.shown);
    }

    @Test
    public void rewardedFromAnUnknownNetworkReachesTheAppUnanalyzed() throws Exception {
        initialized();
        AHAdMobRewardedAd ahAd = new AHAdMobRewardedAd();
        CountDownLatch loaded = new CountDownLatch(1);
        CountDownLatch analyzed = new CountDownLatch(1);
        // A one-element array carries the result out of the anonymous callback.
        AHAdAnalyzedResult[] result = new AHAdAnalyzedResult[1];
        AHAnalyze analyze = new AHAnalyze() {
            @Override
            public void onAdAnalyzed(Object ad, AdFormat adFormat, String adUnit, AHAdAnalyzedResult r) {
                assertSame(ahAd, ad);
                assertEquals("rewarded-unit", adUnit);
                result[0] = r;
                analyzed.countDown();
            }

            @Override
            public void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
            }
        };
        RewardedAdLoadCallback proxy = (RewardedAdLoadCallback) AppHarbr.addAd(AdFormat.REWARDED, AdSdk.ADMOB, ahAd,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        loaded.countDown();
                    }
                }, analyze, null, null);

        // Served through a mediation adapter that the SDK config names for no network.
        RewardedAd ad = new RewardedAd("rewarded-unit", new ResponseInfo(null, List.of(
                new AdapterResponseInfo("com.example.UnknownAdapter", null, new Bundle()))), null);
        FullScreenContentCallback appFullScreen = new FullScreenContentCallback();
        ad.setFullScreenContentCallback(appFullScreen);
        proxy.onAdLoaded(ad);
        await(loaded);
        await(analyzed);

        // The analyze callback gets this result instead of any block, and the holder still
        // receives the ad.
        assertEquals(AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH, result[0]);
        assertSame(ad, ahAd.getAdMobRewardedAd());
        assertSame("nothing to follow, so the app's callback stays on the ad", appFullScreen,
                ad.getFullScreenContentCallback());
        // No verdict is reached, so the state stays UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getRewardedResult(ahAd).getAdStateResult());
        // The backend gets an event naming the unknown adapter class.
        awaitReport("event", "type=AD_NETWORK_NOT_SUPPORTED", "com.example.UnknownAdapter");

        // So does a rewarded interstitial of AdMob or GAM: the app's load callback hears it.
        for (Object ri : List.of(new AHAdmobRewardedInterstitialAd(), new AHGAMRewardedInterstitialAd())) {
            CountDownLatch riLoaded = new CountDownLatch(1);
            RewardedInterstitialAdLoadCallback riProxy = (RewardedInterstitialAdLoadCallback) AppHarbr.addAd(
                    AdFormat.REWARDED_INTERSTITIAL, ri instanceof AHAdmobRewardedInterstitialAd ? AdSdk.ADMOB : AdSdk.GAM,
                    ri, new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            riLoaded.countDown();
                        }
                    }, null, null, null);
            // The ad reuses the unknown adapter's response, so the load must still reach the app's
            // callback.
            riProxy.onAdLoaded(new RewardedInterstitialAd("ri-unit", ad.getResponseInfo(), null));
            await(riLoaded);
        }
    }

    /**
     * Runs without initializing the SDK; addAd must refuse these pairs whatever the SDK's state.
     */
    @Test
    public void rewardedPairsTheSdkCannotFollowAreRefused() {
        RewardedAdLoadCallback rewardedCallback = new RewardedAdLoadCallback();
        RewardedInterstitialAdLoadCallback riCallback = new RewardedInterstitialAdLoadCallback();
        // A network without a rewarded controller, and one without the app's load callback that it must wrap.
        assertRefused(AdFormat.REWARDED, AdSdk.ADCOLONY, new Object(), rewardedCallback);
        assertRefused(AdFormat.REWARDED, AdSdk.ADMOB, new AHAdMobRewardedAd(), null);
        // Rewarded interstitials come from AdMob and GAM only, with their load callback.
        assertRefused(AdFormat.REWARDED_INTERSTITIAL, AdSdk.MAX, new Object(), riCallback);
        assertRefused(AdFormat.REWARDED_INTERSTITIAL, AdSdk.GAM, new AHGAMRewardedInterstitialAd(), null);
    }

    /**
     * fail throws an AssertionError, which the catch below does not take, so an accepted pair
     * fails the test.
     */
    static void assertRefused(AdFormat format, AdSdk sdk, Object ad, Object appCallback) {
        try {
            AppHarbr.addAd(format, sdk, ad, appCallback, null, null, null);
            fail(sdk + " " + format + " was accepted");
        } catch (UnsupportedFormatException expected) {
            // A refused ad leaves no result behind: its state stays UNKNOWN.
            assertEquals(AdStateResult.UNKNOWN, AppHarbr.getRewardedResult(ad).getAdStateResult());
        }
    }
}
