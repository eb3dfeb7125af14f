/*
 * Describes one HTTP request: method, URL, optional JSON body, headers and a result callback.
 * Every constructor leads to the four-argument one, which calls initHeaders, so headers starts as
 * a fresh map with a form-urlencoded Content-type and retryable starts true. Equality and hashing
 * cover method, URL, headers, body and callback, but not retryable.
 */
package p.haeg.ads;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest<T> {

    public final HttpMethod method;
    public final String url;
    public boolean retryable = true;
    public JSONObject body;
    public Map<String, String> headers;
    public AdEventListener2<T> callback;

    public ServerRequest(HttpMethod method, String url, AdEventListener2<T> callback) {
        this(method, url, (JSONObject) null, callback);
    }

    /**
     * A request with no body; the given headers are added to the default ones.
     */
    public ServerRequest(HttpMethod method, String url, Map<String, String> headers, AdEventListener2<T> callback) {
        this(method, url, (JSONObject) null, callback);
        // Added after the defaults, so a Content-type key here replaces the form default.
        this.headers.putAll(headers);
    }

    /**
     * Merges the headers, with later keys winning, and sets the retry flag in one step.
     */
    public void addHeaders(Map<String, String> headers, boolean retryable) {
        this.headers.putAll(headers);
        this.retryable = retryable;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getMethodName() {
        return method.toString();

    }

    /**
     * Returns null when the request has no body.
     */
    public String getBodyString() {
        return body != null ? body.toString() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServerRequest<?> that = (ServerRequest<?>) o;
        return method == that.method && Objects.equals(url, that.url) && Objects.equals(headers, that.headers) && Objects.equals(body, that.body) && Objects.equals(callback, that.callback);
    }

    /**
     * Serialises the body as a query string, matching the default form-urlencoded Content-type.
     */
    public String getEncodedBody() throws UnsupportedEncodingException, JSONException {
        return JsonUtils.toQueryString(body);
    }

    public String getUrl() {
        return url;
    }

    public AdEventListener2<T> getCallback() {
        return callback;
    }

    public boolean isRetryable() {
        return retryable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, url, headers, body, callback);
    }

    /**
     * Because callback takes part in equals and hashCode, clearing it changes both.
     */
    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Replaces any existing map and resets retryable, so calling this again discards headers added
     * earlier.
     */
    public final void initHeaders() {
        this.headers = new HashMap<>();
        this.headers.put("Content-type", "application/x-www-form-urlencoded");
        retryable = true;
    }

    public ServerRequest(HttpMethod method, String url, JSONObject body, AdEventListener2<T> callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;
        initHeaders();
    }

}
