/*
 * Covers the path where a mediation platform hands ads to AdQualityAdapterManager.verifyAd and
 * hears the result on an AdQualityListener. integrate() initializes with the first debug flag on,
 * turns on direct mediation and fetches the manager. A Meta interstitial linking to a fine domain
 * is verified, while one linking to the config's blocked domain raises an incident and is recorded
 * as BLOCKED. A Vungle ad given as a plain object times out, a NONE network is refused at once,
 * and with both debug flags off a custom-mediation ad times out instead of being verified.
 * Integration lives in a process-wide holder, so it is switched off after each test.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.InterstitialAd;
import com.vungle.warren.ui.VungleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/**
 * A mediation platform verifies its ads through useAsDirectMediation().
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMediationTest extends SdkTestBase {

    /** What the platform's AdQualityListener heard, in order. */
    static final class Heard implements AdQualityListener {
        /**
         * Calls are appended with no separator: one callback gives "verified", and a second would
         * make the text, say, "verifiedincident:1/0", so the equality checks also prove that
         * exactly one call arrived.
         */
        final StringBuilder calls = new StringBuilder();
        /**
         * Opens on the first callback; later ones only add to calls and overwrite ad and
         * networkId.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Object ad;
        int networkId;

        private void heard(Object ad, int networkId, String call) {
            this.ad = ad;
            this.networkId = networkId;
            calls.append(call);
            done.countDown();
        }

        @Override
        public void onAdIncident(Object ad, AdFormat format, String placement, int networkId, String networkName,
                                 String adUnit, AdBlockReason[] blocked, AdBlockReason[] reported, long time) {
            // Records the counts: "incident:1/0" means one block reason and no report-only reason.
            heard(ad, networkId, "incident:" + blocked.length + "/" + reported.length);
        }

        @Override
        public void onAdIncidentOnDisplay(Object ad, AdFormat format, String placement, int networkId,
                                          String networkName, String adUnit, AdBlockReason[] blocked,
                                          AdBlockReason[] reported, long time) {
            heard(ad, networkId, "incidentOnDisplay");
        }

        @Override
        public void onAdNotVerified(Object ad, AdFormat format, DirectMediationAdNotVerifyReason reason, int networkId,
                                    String networkName, long time) {
            heard(ad, networkId, "notVerified:" + reason);
        }

        @Override
        public void onAdVerified(Object ad, AdFormat format, int networkId, String networkName, long time) {
            heard(ad, networkId, "verified");
        }
    }

    /** Integration lasts as long as the process: the tests that follow expect the SDK without it. */
    @After
    public void leaveDirectMediation() {
        // Switched off on the holder's manager directly; AppHarbr is given no call that undoes the
        // integration.
        SdkConfigHolder2.INSTANCE.getAdapterManager().setMediationIntegrated(false);
    }

    private AdQualityAdapterManager integrate() {
        backend.activate(API_KEY);
        // The first debug flag is on here and the second off; customMediationVerifiesOnlyInDebug
        // shows what changes with the first one off.
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)
                .withDebug(new AHSdkConfiguration.DebugSettings(true, false))));
        // Integration comes first, and useAsDirectMediation must then return a manager.
        AppHarbr.integrateDirectMediation();
        AdQualityAdapterManager manager = AppHarbr.useAsDirectMediation();
        assertNotNull(manager);
        return manager;
    }

    @Test
    public void customMediationVerifiesAMetaInterstitialAndReportsABlockedOne() {
        AdQualityAdapterManager manager = integrate();
        InterstitialAd clean = new InterstitialAd("{\"ad_id\": \"1\", \"markup\": \"<a href='https://fine.example'>\"}");
        // Both markups are the same except for the link, which here points at the domain that the
        // config blocks.
        InterstitialAd bad = new InterstitialAd("{\"ad_id\": \"2\", \"markup\": \"<a href='https://blocked-ads.example/x'>\"}");
        Heard cleanHeard = new Heard();
        Heard badHeard = new Heard();

        // The last argument is the wait limit: 10_000 leaves time for diagnosis, while the 200
        // used in the other tests runs out.
        VerificationStatus cleanStatus = manager.verifyAd(AdSdk.CUSTOM, AdFormat.INTERSTITIAL, clean, null,
                AdSdk.FACEBOOK, "custom-unit", "meta-unit", null, null, null, cleanHeard, 10_000L);
        VerificationStatus badStatus = manager.verifyAd(AdSdk.CUSTOM, AdFormat.INTERSTITIAL, bad, null,
                AdSdk.FACEBOOK, "custom-unit", "meta-unit", null, null, null, badHeard, 10_000L);

        // WAIT_FOR_DIAGNOSING means the verdict arrives later on the listener, hence the awaits
        // that follow.
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, cleanStatus);
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, badStatus);
        await(cleanHeard.done);
        await(badHeard.done);
        assertEquals("verified", cleanHeard.calls.toString());
        assertSame(clean, cleanHeard.ad);
        assertEquals(AdSdk.FACEBOOK.getId(), cleanHeard.networkId);
        assertEquals("incident:1/0", badHeard.calls.toString());
        assertSame(bad, badHeard.ad);
        assertEquals(AdStateResult.BLOCKED, manager.directMediationAdReferences.a(bad).getAdStateResult());
    }

    @Test
    public void appodealHearsTimeoutAndUnsupportedNetwork() {
        AdQualityAdapterManager manager = integrate();
        // Plain objects carry no ad content, so the Vungle one stays undecided until the 200 limit
        // passes.
        Object vungleAd = new Object();
        Object unknownAd = new Object();
        Heard late = new Heard();
        Heard unsupported = new Heard();

        manager.verifyAd(AdSdk.APPODEAL, AdFormat.INTERSTITIAL, vungleAd, null, AdSdk.VUNGLE, "appodeal-unit",
                "vungle-unit", null, null, null, late, 200L);
        // An AdSdk.NONE network is refused at once: the listener already holds its call when
        // verifyAd returns, since it is read without waiting.
        VerificationStatus status = manager.verifyAd(AdSdk.APPODEAL, AdFormat.INTERSTITIAL, unknownAd, null,
                AdSdk.NONE, "appodeal-unit", null, null, null, null, unsupported, 200L);

        assertEquals(VerificationStatus.DO_NOT_WAIT, status);
        assertEquals("notVerified:AD_NETWORK_NOT_SUPPORTED", unsupported.calls.toString());
        // The Vungle ad is only answered once its wait limit has run out, still under its own
        // network id.
        await(late.done);
        assertEquals("notVerified:TIMEOUT", late.calls.toString());
        assertSame(vungleAd, late.ad);
        assertEquals(AdSdk.VUNGLE.getId(), late.networkId);
        // Shown in Vungle's activity, the Vungle handler looks there for the ad and its WebView at the config's depths.
        Robolectric.buildActivity(VungleActivity.class).setup();
        // Reports the display of the timed-out ad; nothing is asserted, so the test only requires
        // that the call completes without throwing.
        manager.onAdDisplayed(AdSdk.APPODEAL, AdFormat.INTERSTITIAL, vungleAd, null, AdSdk.VUNGLE, "appodeal-unit",
                "vungle-unit", null, null, null, late);
    }

    @Test
    public void customMediationVerifiesOnlyInDebug() {
        backend.activate(API_KEY);
        // Both debug flags are off, unlike in integrate().
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)
                .withDebug(new AHSdkConfiguration.DebugSettings(false, false))));
        AppHarbr.integrateDirectMediation();
        InterstitialAd ad = new InterstitialAd("{\"ad_id\": \"3\", \"markup\": \"<a href='https://fine.example'>\"}");
        Heard heard = new Heard();

        // This is the same request that integrate()'s setup verifies in the first test, differing
        // only in the settings and a 200 limit.
        VerificationStatus status = AppHarbr.useAsDirectMediation().verifyAd(AdSdk.CUSTOM, AdFormat.INTERSTITIAL, ad,
                null, AdSdk.FACEBOOK, "custom-unit", "meta-unit", null, null, null, heard, 200L);

        // DO_NOT_WAIT is returned, yet the listener still gets a TIMEOUT later, which is why the
        // latch is awaited.
        assertEquals(VerificationStatus.DO_NOT_WAIT, status);
        await(heard.done);
        assertEquals("notVerified:TIMEOUT", heard.calls.toString());
    }
}
