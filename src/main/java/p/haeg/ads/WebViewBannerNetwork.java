package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner handler for a network whose banner WebView is searched for when the banner loads and when
 * it is shown. The network's banner config is read before initAd and on each refresh; the loaded
 * ad is held weakly. Subclasses set the verifier and say where the config keeps the WebView depths.
 */
public abstract class WebViewBannerNetwork<C> extends AdNetworkBase2 {

    public final WeakReference<Object> adReference;
    public C bannerConfig;
    private final AdSdk adSdk;
    private final Class<C> configType;
    private final AdObjectType webViewType;

    protected WebViewBannerNetwork(AdNetworkParams params, AdSdk adSdk, Class<C> configType, AdObjectType webViewType) {
        this(params, adSdk, configType, webViewType, false);
    }

    /** hideAtStart: the banner is hidden while a block is reported and, in block-all mode, from the start. */
    protected WebViewBannerNetwork(AdNetworkParams params, AdSdk adSdk, Class<C> configType, AdObjectType webViewType, boolean hideAtStart) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), adSdk, AdFormat.BANNER, (String) null, false, null)), false, hideAtStart);
        this.adSdk = adSdk;
        this.configType = configType;
        this.webViewType = webViewType;
        // Held weakly, so the handler does not keep the app's banner alive. get() may return null
        // later.
        this.adReference = new WeakReference<>(params.getLoadedAd());
        // The config must be loaded before initAd, since bindAdData reads it.
        loadBannerConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, new ExtraParams());
    }

    /** The config section that gives the WebView search depth. */
    protected abstract RefGenericConfigAdNetworksDetails webViewConfig(C config);

    @Override
    public void onRefresh() {
        // Read again on each refresh, so a config fetched after construction is used.
        loadBannerConfig();
    }

    public final void loadBannerConfig() {
        // Class.cast throws ClassCastException when the manager holds a config of another type for
        // this SDK's banner. A null passes through.
        bannerConfig = configType.cast(AdNetworkManager.getInstance().getAdObject(adSdk, AdFormat.BANNER));
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        extractWebView(loadedAd, "onAdLoaded");
    }

    @Override
    public void onAdObjectReady(Object obj) {
        super.onAdObjectReady(obj);
        // The object-ready callback is tracked under the display event's name.
        extractWebView(obj, "onAdDisplayed");
    }

    /**
     * A null object falls back to the loaded ad; the depth comes from the banner config for the
     * mediation SDK.
     */
    public final void extractWebView(Object obj, String event) {
        // When both the object and the weak reference are null, nothing is tracked.
        Object from = obj == null ? adReference.get() : obj;
        if (from == null) {
            return;
        }
        // intValue() throws if the config gives no depth for this mediation SDK and banner.
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), webViewType, from, webViewConfig(bannerConfig).getActualMd(verifier.getMediationSdk(), AdFormat.BANNER).intValue(), blockChecker, getClass(), event));
    }
}
