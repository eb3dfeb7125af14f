package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner status adapter for an AppLovin view held weakly so the wrapper does not keep the view
 * alive.
 */
public class BannerAdWrapper3 extends AbstractStatusAdapter {

	public final AdInfo2 adData;
	public final WeakReference<Object> viewRef;
	public final AppLovinBannerWrapper adPresenter;

	/**
	 * Initializes a banner ad wrapper with a reference to the AppLovin ad view,
	 * ad metadata, and the holder used by the presenter.
	 *
	 * @param adView The Ad view object passed at the creation.
	 * @param adData The ad's metadata and credentials.
	 */
	public BannerAdWrapper3(Object adView, AdInfo2 adData, AppLovinHolder adHolder) {
		this.viewRef = new WeakReference<>(adView);
		this.adData = adData;
		this.adPresenter = new AppLovinBannerWrapper(adHolder, adData.getSdk());
	}

	@Override
	public void clearAdState() {
		this.adPresenter.release();
	}

	@Override
	public AdReferenceHolder getReferenceHolder() {
		return this.adPresenter;
	}

	@Override
	public String getAdContent() {
		return adPresenter.getBannerTag();
	}

	@Override
	public String getAdUnitId() {
		return adData.getAdUnitId();
	}

	public String getAdditionalInfo() {
		return adData.getCreativeId();
	}

	/**
	 * Returns the ad view if it is a ViewGroup.
	 *
	 * @return The ad view as a ViewGroup, or null.
	 */
	@Override
	public ViewGroup getContainerView() {
		return viewRef.get() instanceof ViewGroup ? (ViewGroup) viewRef.get() : null;
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.APPLOVIN;
	}

	@Override
	public AdSizeConfig getAdSizeConfig() {
		return adData.getSize(AdFormat.BANNER);
	}

	@Override
	public AdSdk getMediationSdk() {
		return adData.getSdk();
	}

	@Override
	public void onAdLoaded(final Object object) {
		adPresenter.setReference(new WeakReference<>(object));
	}

	@Override
	public void unbind() {

	}

	@Override
	public void bindActivity(Activity activity) {
	}

	@Override
	public String getPlacementId() {
		return null;
	}

	/**
	 * Clears the view reference and resets the presenter and ad data.
	 */
	@Override
	public void release() {
		// Removes the hierarchy listener before the reference is cleared, since afterwards the
		// view can no longer be reached.
		if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
			((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
		}
		viewRef.clear();
		adPresenter.reset();
		adData.clearReferences();
	}

	@Override
	public String getCreativeId(Object ad) {
		return adPresenter.getCreativeId();
	}

	@Override
	public String getAdUnitIdOverride() {
		return adData.getAdUnitIdOverride();
	}

	@Override
	public String getVastContent() {
		return null;
	}
}
