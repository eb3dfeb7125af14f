package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.adcolony.sdk.AdColonyInterstitial;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class AdColonyInterstitialAdapter extends AdNetworkBase2 {

    public InterstitialAdParams interstitialAd;

    public AdColonyInterstitialAdapter(AdNetworkParams abstractAdNetwork) {
        // The config object must be loaded before initAd, because the binding and display steps
        // read interstitialAd.
        super(abstractAdNetwork, new FeaturesController(new AdConfigParams(abstractAdNetwork.getEventBus(), abstractAdNetwork.getAdScope(), AdSdk.ADCOLONY, AdFormat.INTERSTITIAL, "com.adcolony.sdk.AdColonyInterstitialActivity", false, null)), false);
        loadInterstitial();
        initAd(abstractAdNetwork.getLoadedAd(), abstractAdNetwork.getMediatorExtraData(), null, null);
    }

    @Override
    public void onAdLoaded(Object parentObject) {
        super.onAdLoaded(parentObject);
        getNetworkParams().getMismatchReporter().report(getNetworkParams().getMediatorExtraData().getMediatorName(), AdFormat.INTERSTITIAL, AdSdk.ADCOLONY, getNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getNetworkParams().getAdId(), getNetworkParams().getExtraData());
    }

    @Override
    public void bindAdContent(Object parentObject, AdInfo2 payload) {
        adDataHolder = new AdColonyAdDataHolder(AdObjectType.ADCOLONY_INTERSTITIAL_CID, parentObject, payload, AdFormat.INTERSTITIAL, interstitialAd);
    }

    /**
     * The WebView may not exist yet when the ad shows, so it is polled with the configured delay,
     * timeout and multiplier. A null result reports the missing object with the elapsed time,
     * which is computed as start minus now and so is negative.
     */
    @Override
    public void onAdObjectReady(Object parentObject) {
        super.onAdObjectReady(parentObject);
        Activity activity = ActivityProvider.getCurrentActivity();
        adDataHolder.setActivity(activity);
        getEventDispatcher().dispatch(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        Integer md = interstitialAd.getAdObjectConfig().getMd();
        Object adColonyInterstitial = ReflectionUtils.findInstance(AdColonyInterstitial.class, parentObject, md);
        if (adColonyInterstitial == null) {
            // Stops here because without the interstitial object there is nothing to poll for a
            // WebView.
            Logger.logError("AdColonyInterstitial object is null, so we need to check MD !!!", true);
            return;
        }
        long time = System.currentTimeMillis();
        RefDynamicPollerConfigAdNetworksDetails pollerConfig = interstitialAd.getPollerConfig();
        // Poll until the interstitial's WebView is available, then hand it over
        PollerLauncher.INSTANCE.launch(new PollerConfig(pollerConfig.getInitialDelayMS(), pollerConfig.getTimeoutMS(), pollerConfig.getDelayMultiplayer(), this.getNetworkParams().getAdScope(), "e0", "Adcolony Webview"), () -> (WebView) ReflectionUtils.findTypedInstance(AdObjectType.ADCOLONY_REWARDED_WEBVIEW, WebView.class, adColonyInterstitial, interstitialAd.getWebViewConfig().getMd()), (result) -> {
            if(result == null){
                getErrorReporter().reportMissingObject(adColonyInterstitial, interstitialAd.getWebViewConfig().getMd(), AdColonyInterstitialAdapter.class, "onAdDisplayed", time - System.currentTimeMillis());
            } else {
                webViewHandler.onWebViewReady(result);
            }
            return Unit.INSTANCE;
        });
    }


    public final void loadInterstitial() {
        interstitialAd = (InterstitialAdParams) AdNetworkManager.getInstance().getAdObject(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdDestroyed() {
        adDataHolder.destroy();
    }

}
