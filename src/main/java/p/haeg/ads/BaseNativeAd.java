package p.haeg.ads;

/**
 * Base of the native ads' data handlers: the ad is held weakly, and each handler tells which
 * native ad type it serves.
 */
public abstract class BaseNativeAd extends WeakAdContainer implements AdFormatProvider {
}
