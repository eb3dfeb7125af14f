/*
 * Holds an ad's width and height as ints, starting from the per-format size tracked by
 * AdNetworkManager and letting positive caller values replace either dimension. With no AppHarbr
 * context both start at 0.
 */
package p.haeg.ads;

import android.content.res.Configuration;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class AdSizeConfig {

	public int width;
	public int height;

	public AdSizeConfig(AdFormat adFormat) {
		if (AppHarbr.getContext() == null) {
			this.width = 0;
			this.height = 0;
			return;
		}
		// In landscape the tracked dimensions are swapped: a tracked size 320 wide by 50 high
		// gives width 50 and height 320.
		if (AppHarbr.getContext().getResources().getConfiguration().orientation >= Configuration.ORIENTATION_LANDSCAPE) {
			this.width = AdNetworkManager.getInstance().getTracker().getHeight(adFormat);
			this.height = AdNetworkManager.getInstance().getTracker().getWidth(adFormat);
		} else {
			this.width = AdNetworkManager.getInstance().getTracker().getWidth(adFormat);
			this.height = AdNetworkManager.getInstance().getTracker().getHeight(adFormat);
		}
	}

	public AdSizeConfig(Integer width, Integer height) {
		// Null maps to 0; no other check is made, so negative values are kept.
		this.width = width == null ? 0 : width;
		this.height = height == null ? 0 : height;
	}

	public AdSizeConfig(AdFormat adFormat, Object width, Object height) {
		this(adFormat);
		// Values that are not both Integer are ignored, and the tracked size stays.
		if (width instanceof Integer && height instanceof Integer) {
			try {
				if ((Integer) width > 0) {
					this.width = (Integer) width;
				}
				if ((Integer) height > 0) {
					this.height = (Integer) height;
				}
			} catch (ClassCastException e) {
				Logger.logException(e);
			}
		}
	}

	public AdSizeConfig(AdFormat adFormat, Integer width, Integer height) {
		this(adFormat);
		// Each dimension is replaced independently and only when positive, e.g. (null, 90) keeps
		// the tracked width and sets height to 90.
		if (width != null && width > 0) {
			this.width = width;
		}
		if (height != null && height > 0) {
			this.height = height;
		}
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

}
