/*
 * Covers two player controls on full-screen ads. A Pangle interstitial shown while auto-mute is on
 * has its ExoPlayer muted, and a report is sent. A Prebid rewarded video whose creative is blocked
 * has its player stopped and cleared. Both tests drive the ad through the proxy listener that
 * addAd returns, then poll with awaitTrue while the main looper runs.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The player of an auto-playing full-screen ad is muted when the app asks for it, and the sound is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPlaySoundTest extends SdkTestBase {

    /** Runs the main looper until the condition holds. */
    private static void awaitTrue(BooleanSupplier condition) {
        // The deadline turns a condition that never holds into a failure after 30 s.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            // Idling lets main-thread work posted by the SDK run between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 30 s");
            }
            // Yields instead of sleeping, so the loop polls again as soon as other threads allow.
            Thread.yield();
        }
    }

    @Test
    public void pangleInterstitialPlayerIsMutedAndItsSoundReported() throws Exception {
        backend.activate(API_KEY);
        // withAutoMute(true) turns on the muting this test checks for.
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY).withAutoMute(true)));
        CountDownLatch loaded = new CountDownLatch(1);
        PAGInterstitialAdLoadListener app = new PAGInterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(PAGInterstitialAd interstitialAd) {
                loaded.countDown();
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        // The proxy stands in front of the app's load listener; its onAdLoaded reaches the app
        // only through the SDK, which the latch confirms.
        PAGInterstitialAdLoadListener proxy = (PAGInterstitialAdLoadListener) AppHarbr.addAd(AdFormat.INTERSTITIAL,
                AdSdk.PANGLE, "pangle-unit", app, null, null, null);
        PAGInterstitialAd ad = new PAGInterstitialAd(Collections.singletonMap("tag_id", "pangle-unit"));
        proxy.onAdLoaded(ad);
        await(loaded);
        // Reports counted before the show let the first new report be read by index below.
        int reportsBefore = backend.reports("report").size();

        TTFullScreenVideoActivity activity = Robolectric.buildActivity(TTFullScreenVideoActivity.class).setup().get();
        ExoPlayer player = new ExoPlayer(30_000);
        player.play();
        activity.setPlayer(player);
        // The player is already playing when the activity gets it and the ad is shown, so the ad
        // starts with sound.
        ad.show(activity);

        // Muting shows up as a volume of exactly 0.
        awaitTrue(() -> player.getVolume() == 0f);
        awaitTrue(() -> backend.reports("report").size() > reportsBefore);
        // Index reportsBefore is the first report sent after the show.
        String report = backend.reports("report").get(reportsBefore).body;
        // Marked with the auto-play sound feature's code, so the backend tells it from an impression.
        assertTrue(report, report.contains("placement=pangle-unit") && report.contains("feature=900"));
    }

    @Test
    public void blockedPrebidRewardedVideoIsStopped() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        String vast = "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear>"
                + "<VideoClicks><ClickThrough>https://blocked-ads.example/offer</ClickThrough></VideoClicks>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        // The bid's impid equals the unit's extra id, bid-7, and its adm holds the VAST whose
        // click-through the listener expects to be blocked.
        JSONObject bid = new JSONObject().put("impid", "bid-7").put("crid", "crid-7").put("adm", vast);
        BaseNetworkTask response = new BaseNetworkTask(new JSONObject().put("seatbid", new JSONArray()
                .put(new JSONObject().put("bid", new JSONArray().put(bid)))).toString());
        InterstitialVideo video = new InterstitialVideo(app);
        ExoPlayer player = new ExoPlayer(30_000);
        player.setMediaItem("https://videos.example/ad.mp4");
        player.play();
        video.setPlayer(player);
        RewardedAdUnit unit = new RewardedAdUnit(new RewardedEventHandler("/123/rewarded"), "READY_TO_DISPLAY_PREBID",
                Collections.singletonMap("PrebidInterstitialAdapterExtraId", "bid-7"), response, video);
        CountDownLatch blocked = new CountDownLatch(1);
        // No app listener is passed; the block is heard only through this AHListener.
        AHListener heard = (ad, placement, format, reasons) -> blocked.countDown();
        RewardedAdUnitListener proxy = (RewardedAdUnitListener) AppHarbr.addAd(AdFormat.REWARDED, AdSdk.PREBID, unit,
                null, heard, null, null);

        proxy.onAdLoaded(unit);
        // The block is heard after load, before display; the display then reaches an ad already
        // blocked.
        await(blocked);
        proxy.onAdDisplayed(unit);

        // A stopped player has its media items cleared, is not playing and is idle.
        awaitTrue(() -> player.getMediaItemCount() == 0);
        assertFalse(player.isPlaying());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
