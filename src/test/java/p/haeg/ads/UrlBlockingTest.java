/*
 * Tests how the SDK judges the URLs an AdMob banner's WebView loads. load() monitors the banner
 * through BannerTest.monitor, waits until the SDK has put its WebViewClientWrapper on the
 * creative, and then feeds one URL to that client's onLoadResource. The tests check the block or
 * report heard by the app, what the app's own client still receives, and the decoded backend
 * reports that list the URL. reportWith and reportsWith search the reports the backend has
 * received so far.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Size;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * The URLs an ad's WebView loads reach the SDK through the WebView's client: one on a "domains" entry of the
 * blocklist config blocks the ad, one on a "clkDomains" entry only reports it; the app's own client still hears them,
 * and the backend receives the report with the URL and the verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlBlockingTest extends SdkTestBase {

    /** The app's own client on the ad's WebView: the URLs it was told of. */
    static class AppClient extends WebViewClient {
        /**
         * Every URL the SDK's wrapper passes on to the app's client, in order.
         */
        final List<String> resources = new ArrayList<>();

        @Override
        public void onLoadResource(WebView view, String url) {
            resources.add(url);
        }
    }

    @Test
    public void resourceFromBlockedDomainBlocksTheAd() throws Exception {
        String script = "https://blocked-ads.example/tracker.js";
        BannerTest.Page creative = new BannerTest.Page(app, BannerTest.CLEAN_PAGE);
        AppClient appClient = new AppClient();
        // The app's client is set before monitoring starts, so the SDK's wrapper must pass calls
        // on to it.
        creative.setWebViewClient(appClient);
        BannerTest.Heard heard = load(creative, script);

        await(heard.blocked);
        await(heard.incident);
        // A "domains" entry gives a block with AUTO_REDIRECT and no report reasons.
        assertEquals(Arrays.asList(AdBlockReason.AUTO_REDIRECT), heard.blockReasons);
        assertEquals(Collections.emptyList(), heard.reportReasons);
        // The app's client heard the script once, through the SDK's wrapper.
        assertEquals(Collections.singletonList(script), appClient.resources);
        String report = reportWith(script);
        assertTrue(report, report.contains("\"action\":\"BLOCK_AND_SEND\"") && report.contains("\"reason\":\"AUTO_REDIRECT\""));
    }

    @Test
    public void resourceFromClickDomainIsOnlyReported() throws Exception {
        String pixel = "https://reported-ads.example/pixel.gif";
        BannerTest.Page creative = new BannerTest.Page(app, BannerTest.CLEAN_PAGE);
        BannerTest.Heard heard = load(creative, pixel);

        await(heard.incident);
        // A "clkDomains" entry gives an incident with no block reasons, only the report reason.
        assertEquals(Collections.emptyList(), heard.incidentBlockReasons);
        assertEquals(Arrays.asList(AdBlockReason.MISLEADING_CONTENT), heard.reportReasons);
        String report = reportWith(pixel);
        assertTrue(report, report.contains("\"action\":\"REPORT_AND_SEND\"") && report.contains("\"reason\":\"MISLEADING_CONTENT\""));
        // After the looper is drained, the block latch is still at 1 and the creative was not
        // reloaded, so the ad stayed untouched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.blocked.getCount());
        assertNull(shadowOf(creative).getLastLoadDataWithBaseURL());
    }

    @Test
    public void urlMatchesWhateverItsCaseAndIsJudgedOnce() throws Exception {
        // The host is in mixed case and carries a "cdn" subdomain, yet it still matches the
        // reported domain.
        String pixel = "https://CDN.Reported-Ads.EXAMPLE/pixel.gif";
        BannerTest.Page creative = new BannerTest.Page(app, BannerTest.CLEAN_PAGE);
        BannerTest.Heard heard = load(creative, pixel);

        await(heard.incident);
        reportWith(pixel);
        // Loading the same URL again must not give a second incident or report.
        creative.getWebViewClient().onLoadResource(creative, pixel);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.incidents);
        assertEquals(1, reportsWith(pixel).size());
    }

    @Test
    public void appClientsAnswerToADeadRendererReachesTheWebView() throws Exception {
        BannerTest.Page creative = new BannerTest.Page(app, BannerTest.CLEAN_PAGE);
        creative.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return true;
            }
        });
        load(creative, BannerTest.CLEAN_PAGE);

        // The SDK's wrapper returns the app client's true rather than its own answer.
        assertTrue("the app handled it, so the app is not killed", creative.getWebViewClient().onRenderProcessGone(creative, null));
    }

    /** An AdMob banner showing the page; once the SDK watches it, the page loads the resource. */
    private BannerTest.Heard load(BannerTest.Page creative, String resource) throws Exception {
        AdView banner = new AdView(app, "admob-banner-unit", new Size(320, 50), new ResponseInfo(BannerTest.ADMOB_ADAPTER, null));
        BannerTest.Heard heard = BannerTest.monitor(this, new AHSdkConfiguration.Builder(API_KEY), banner, AdSdk.ADMOB, creative);
        // Until the wrapper is in place, onLoadResource would reach the app's client alone and the
        // SDK would not see the URL.
        idleUntil(() -> creative.getWebViewClient() instanceof WebViewClientWrapper);
        creative.getWebViewClient().onLoadResource(creative, resource);
        return heard;
    }

    /** The report the backend received with this URL among its items, decoded. */
    private String reportWith(String url) {
        idleUntil(() -> !reportsWith(url).isEmpty());
        return reportsWith(url).get(0);
    }

    /** The reports the backend received so far with this URL among their items, decoded. */
    private List<String> reportsWith(String url) {
        List<String> found = new ArrayList<>();
        for (BackendServer.Report report : backend.reports("report")) {
            String body = decode(report.body);
            if (body.contains("items=") && body.contains(url.replace("/", "\\/"))) {
                found.add(body);
            }
        }
        return found;
    }

    private static String decode(String body) {
        try {
            // The charset name form throws a checked exception, which the test turns into an
            // AssertionError.
            return URLDecoder.decode(body, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
