package p.haeg.ads;

/**
 * Receives the outcome of one server request: the raw body, the URL and the parsed response, or
 * the URL, status code and message of a failure.
 */
public abstract class AdEventListener2<T> {

    /**
     * Both the raw body and the parsed response reach the listener.
     */
    public abstract void reportResult(String body, String url, T response);

    public abstract void reportError(String url, int code, String message);
}
