/*
 * Extends AdNetworkHandler with a way to report an ad's AdType format.
 */
package p.haeg.ads;

public interface AdFormatProvider extends AdNetworkHandler {
	AdType getAdFormat();
}
