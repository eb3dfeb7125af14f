/*
 * Runs native ads from GAM, Facebook and AdMob through AppHarbr.addAd after activating the test
 * backend's key and initializing. Each test then checks the AdResult that comes back at once, the
 * calls its AHListener or AHIncident receives and, in one case, the report the backend receives.
 * Listener calls arrive on another turn of the main looper or thread, so each test waits on a
 * CountDownLatch counted down inside the callback before it reads what was recorded.
 * assertBlockedAndReported covers the blocked path for two networks. The other tests cover an
 * image URL, a domain that is reported but not blocked, and an ad with no listed domain.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A native ad handed to the SDK is checked at once; its AdResult and the AHListener tell the verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends SdkTestBase {

    /** What the app's listener heard. */
    static class Heard implements AHListener {
        /**
         * Count of one: the tests wait only for the first onAdBlocked, and any later call still
         * lands in calls.
         */
        final CountDownLatch blocked = new CountDownLatch(1);
        /**
         * Each entry is a list of ad, format and reasons, so a test can compare the whole call
         * history with one assertEquals; the placement is not recorded.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
            // Arrays.asList turns the reasons array into a list, so equality compares its elements
            // rather than array identity.
            calls.add(Arrays.asList(ad, adFormat, Arrays.asList(reasons)));
            blocked.countDown();
        }
    }

    @Test
    public void gamNativeAdWithBlockedDomainIsBlockedAndReported() throws Exception {
        // A GAM NativeAd with no ResponseInfo; only its body text carries the blocked domain.
        assertBlockedAndReported(AdSdk.GAM, new NativeAd(null, "Headline", "Visit https://blocked-ads.example/offer",
                "Install", "Advertiser", null, null, null, null, null, null));
    }

    @Test
    public void facebookNativeBannerWithBlockedDomainIsBlockedAndReported() throws Exception {
        // The Facebook banner holds its ad as a JSON string whose markup links to the blocked
        // domain.
        assertBlockedAndReported(AdSdk.FACEBOOK, new NativeBannerAd("fb-placement",
                "{\"ad_id\":\"fb-2\",\"markup\":\"<a href='https://blocked-ads.example/offer'>Shop</a>\"}"));
    }

    /** A native ad whose asset points at the config's blocked domain: blocked, the app told, the backend too. */
    private void assertBlockedAndReported(AdSdk sdk, Object ad) throws Exception {
        // The key must be active on the fake backend and initialize must answer "success" before
        // any ad is added.
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        Heard heard = new Heard();

        // With no network listener to wrap, addAd returns the verdict itself, cast to AdResult,
        // and the verdict is already set when the call returns.
        AdResult result = (AdResult) AppHarbr.addAd(AdFormat.NATIVE, sdk, ad, null, heard, null, null);

        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        // blockReasons is copied into an ArrayList so it compares as a list, whatever collection
        // it is.
        assertEquals(Arrays.asList(AdBlockReason.AUTO_REDIRECT), new ArrayList<>(result.blockReasons));
        // The listener may be called after addAd returns, so the test waits on the latch before
        // reading calls.
        await(heard.blocked);
        // Exactly one call is expected, with the same ad object, NATIVE and the single reason.
        assertEquals(Arrays.asList(Arrays.asList(ad, AdFormat.NATIVE, Arrays.asList(AdBlockReason.AUTO_REDIRECT))),
                heard.calls);
        // The network's version is within the SDK config's native range, so the backend hears of the blocked asset.
        awaitReport("report", "\"action\":\"BLOCK_AND_SEND\",\"reason\":\"AUTO_REDIRECT\","
                + "\"entry\":\"blocked-ads.example\"");
    }

    /** The image's URL is checked too; the incident names the network that served the ad, AdMob, not GAM. */
    @Test
    public void admobNativeWithBlockedImageIsBlockedAndItsIncidentNamesAdMob() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        // A ResponseInfo naming the AdMob adapter class marks the ad as served by AdMob.
        ResponseInfo admob = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", List.of());
        // The text holds no listed domain and only the image URL does, so a block shows that
        // images are scanned.
        NativeAd ad = new NativeAd(admob, "Headline", "Fresh shoes", "Buy", "Shop", null, null, null, null,
                List.of(new NativeAd.Image(Uri.parse("https://blocked-ads.example/shoe.png"))), null);
        // Two counts, one from onAdBlocked and one from onAdIncident; both must arrive before the
        // check.
        CountDownLatch told = new CountDownLatch(2);
        // Both callbacks add to this list, and the check uses contains so their order does not
        // matter.
        List<Object> heard = new ArrayList<>();
        AHIncident listener = new AHIncident() {
            @Override
            public void onAdBlocked(Object blockedAd, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
                heard.add(blockedAd);
                told.countDown();
            }

            @Override
            public void onAdIncident(Object incidentAd, String placement, AdSdk adSdk, String adUnit, AdFormat adFormat,
                                     AdBlockReason[] blockReasons, AdBlockReason[] reportReasons) {
                heard.add(adSdk);
                told.countDown();
            }
        };

        // Added as ADMOB, and the incident is expected to name ADMOB as well.
        AdResult result = (AdResult) AppHarbr.addAd(AdFormat.NATIVE, AdSdk.ADMOB, ad, null, listener, null, null);

        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        await(told);
        // heard.toString() is the failure message, showing what did arrive.
        assertTrue(heard.toString(), heard.contains(ad) && heard.contains(AdSdk.ADMOB));
    }

    @Test
    public void facebookNativeBannerWithReportedDomainIsReportedNotBlocked() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        // The network keeps the ad's JSON inside its object: the SDK finds it by the keys its config names.
        NativeBannerAd ad = new NativeBannerAd("fb-placement",
                "{\"ad_id\":\"fb-1\",\"ct\":\"creative-7\",\"markup\":\"<a href='https://reported-ads.example/'>Shop</a>\"}");
        CountDownLatch incident = new CountDownLatch(1);
        List<Object> heard = new ArrayList<>();
        AHIncident listener = new AHIncident() {
            @Override
            public void onAdBlocked(Object blockedAd, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
                // Recorded so that an unexpected block makes the final equality fail.
                heard.add("blocked");
            }

            @Override
            public void onAdIncident(Object incidentAd, String placement, AdSdk adSdk, String adUnit, AdFormat adFormat,
                                     AdBlockReason[] blockReasons, AdBlockReason[] reportReasons) {
                // Records every field but the placement, turning arrays into lists for comparison.
                heard.add(Arrays.asList(incidentAd, adSdk, adUnit, adFormat, Arrays.asList(blockReasons),
                        Arrays.asList(reportReasons)));
                incident.countDown();
            }
        };

        AdResult result = (AdResult) AppHarbr.addAd(AdFormat.NATIVE, AdSdk.FACEBOOK, ad, null, listener, null, null);

        // REPORTED rather than BLOCKED, because this domain is one the config reports.
        assertEquals(AdStateResult.REPORTED, result.getAdStateResult());
        await(incident);
        // The creative id comes from the JSON found in the ad.
        assertEquals(Arrays.asList(Arrays.asList(ad, AdSdk.FACEBOOK, "creative-7", AdFormat.NATIVE, Arrays.asList(),
                Arrays.asList(AdBlockReason.MISLEADING_CONTENT))), heard);
    }

    @Test
    public void cleanGamNativeAdIsVerified() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        // The text names a domain that is not on any list used in these tests.
        NativeAd ad = new NativeAd(null, "Headline", "Fresh shoes at https://shop.example/", "Buy", "Shop", null, null,
                null, null, null, null);
        Heard heard = new Heard();

        AdResult result = (AdResult) AppHarbr.addAd(AdFormat.NATIVE, AdSdk.GAM, ad, null, heard, null, null);

        assertEquals(AdStateResult.VERIFIED, result.getAdStateResult());
        assertTrue(result.blockReasons.isEmpty());
        // Runs pending main-looper tasks, so a late onAdBlocked would already have been delivered
        // before the check that none came.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.calls.isEmpty());
    }

}
