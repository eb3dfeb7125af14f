/*
 * Runs the abnormal-ads upload end to end against the test backend. Records in AbNormalAdStore are
 * sent on the "sdkabn" report when the SDK initializes, and leave the store once sent. A failed
 * send keeps them, and records of the current session are held back from every send. The third
 * test builds a record from a real MAX interstitial shown through the facade. waitUntil polls each
 * condition while driving the main looper.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AbnormalAdsTest extends SdkTestBase {

    @Test
    public void earlierSessionsAdsAreSentAfterInitAndThenDeleted() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));

        // An ad shown in an earlier run of the app, as its tracker stored it then.
        AbNormalAdStore store = AbNormalAdStore.getInstance();
        store.storeAd(ad("earlier-session", "imp-1", "creative-1", 1_000L));
        assertEquals(1, store.loadAds().second.size());

        // The second initialization is what picks up the stored earlier-session record and sends
        // it.
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        // A retry left from an earlier test may reach this backend too: look for this one's record among them.
        waitUntil(() -> backend.reports("sdkabn").stream()
                .anyMatch(r -> r.body.contains("\"key\":\"" + API_KEY + "\"") && r.body.contains("creative-1")));
        // An empty store shows the sent record was deleted, not just sent.
        waitUntil(() -> store.loadAds().second.isEmpty());
    }

    @Test
    public void adsStayStoredWhileTheSendFailsAndThisSessionsAdsWait() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        AbNormalAdStore store = AbNormalAdStore.getInstance();
        store.storeAd(ad("earlier-session", "imp-2", "creative-2", 2_000L));
        // This record uses the current session id, so it stays out of loadAds and out of the sends
        // checked below.
        store.storeAd(ad(GlobalParamsConfig.sessionUuid.toString(), "imp-3", "creative-3", 3_000L));

        backend.setDown(true);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        waitUntil(() -> !backend.reports("sdkabn").isEmpty());
        // The send failed, yet the earlier record is still the only one loaded, so nothing was
        // deleted.
        assertEquals(1, store.loadAds().second.size());

        backend.setDown(false);
        // Sends made before recovery are counted so the loop below checks only the later ones.
        int tries = backend.reports("sdkabn").size();
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        waitUntil(() -> store.loadAds().second.isEmpty());
        for (int i = tries; i < backend.reports("sdkabn").size(); i++) {
            String body = backend.reports("sdkabn").get(i).body;
            // Each send after recovery carries the earlier record and not the current session's.
            assertTrue(body, body.contains("creative-2") && !body.contains("creative-3"));
        }
    }

    /** From the facade: a shown MAX interstitial's record carries its ad unit, stored and then sent. */
    @Test
    public void shownMaxInterstitialIsSentWithItsAdUnit() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        InterstitialTest.AppMaxListener app = new InterstitialTest.AppMaxListener();
        // addAd returns a proxy for the app's listener; calling it runs the SDK's handling, and
        // the app's own callback still fires (awaited below).
        MaxAdListener proxy = (MaxAdListener) AppHarbr.addAd(AdFormat.INTERSTITIAL, AdSdk.MAX,
                new MaxInterstitialAd("max-unit"), app, null, null, null);
        MaxAd ad = InterstitialTest.appLovinVideo("https://cdn.good.example/v.mp4");
        proxy.onAdLoaded(ad);
        await(app.loaded);
        // Displaying the ad stores its record under the current session and the unit max-unit,
        // which the update below selects on.
        proxy.onAdDisplayed(ad);

        // This run's records wait for the next run: the ad's record, found by its ad unit, is made an earlier run's.
        ContentValues earlier = new ContentValues();
        earlier.put("puuid", "earlier-session");
        // Matches the row on current session and unit id and rewrites its puuid to an earlier
        // session, so the next initialization sends it.
        DbQuery record = new DbQuery("abnormal_table", new String[]{"puuid", "uid"},
                new String[]{GlobalParamsConfig.sessionUuid.toString(), "max-unit"}, earlier);
        // The record may not be written yet, so the update is retried until it changes a row.
        waitUntil(() -> LocalStorage.getConfig().update(record) > 0);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        waitUntil(() -> backend.reports("sdkabn").stream().anyMatch(r -> r.body.contains("\"unit_id\":\"max-unit\"")));
        waitUntil(() -> AbNormalAdStore.getInstance().loadAds().second.isEmpty());
    }

    private static AbNormalAd ad(String session, String impressionId, String creativeId, long displayTime) {
        AbNormalAd ad = new AbNormalAd(session);
        ad.setImp_id(impressionId);
        ad.setCreative_id(creativeId);
        ad.setUnit_id("unit-1");
        ad.setDisplay_time(displayTime);
        return ad;
    }

    /** Idles the main looper until the condition holds (the send runs on the SDK's IO threads). */
    static void waitUntil(BooleanSupplier condition) {
        // Nothing counts this latch down; await on it serves as an interruptible 10 ms pause
        // between polls.
        CountDownLatch never = new CountDownLatch(1);
        // Fails the test after 30 s rather than hanging.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            // Idling runs main-thread work that the SDK has posted, which the condition may depend
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            try {
                never.await(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
