/*
 * Callback pair for an ad unit: an error with code and message, or a named result.
 */
package p.haeg.ads;

public interface AdResponseListener<T> {
	void reportError(String adUnitId, int code, String message);
	void reportResult(String adUnitId, String adObjectName, T object);
}
