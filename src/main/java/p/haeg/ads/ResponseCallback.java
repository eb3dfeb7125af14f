/*
 * Single-method callback for a request's result; RequestManager's callbacks treat a null result as
 * no response.
 */
package p.haeg.ads;

public interface ResponseCallback<R> {
	void onResponse(R result);
}
