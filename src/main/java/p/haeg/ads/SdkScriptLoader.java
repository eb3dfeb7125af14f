/*
 * Defines a GET request for a fixed script address and passes its outcome to getCallback().
 */
package p.haeg.ads;

/**
 * Loads a fixed script from the CDN URL below; unlike event requests, it may be sent before the
 * SDK is ready.
 */
public class SdkScriptLoader extends BaseConfigLoader<Object> {

    public SdkScriptLoader(RequestContext requestContact, Class<Object> classType, ConfigCallback<Object> callback) {
        super(requestContact, classType, callback);
    }

    @Override
    public Class<Object> getAdClass() {
        return null;
    }

    @Override
    public ServerRequest<Object> createAdRequest() {
        return new ServerRequest<>(HttpMethod.GET, "https://cdn.example/sdk/v1/sdk.min.js", new AdEventListener2<Object>() {
            @Override
            public void reportResult(String requestUrl, String jsonResponse, Object config) {
                // On success the callback gets the request URL and the received object.
                Logger.debug("On Success For Url: " + jsonResponse + "\nresponse:" + (config != null ? config.toString() : "null"), true);
                if (getCallback() != null) {
                    getCallback().onResult(HandlerResult.SUCCESS, requestUrl, config);
                }
            }

            @Override
            public void reportError(String requestUrl, int errorCode, String message) {
                // On failure the second argument carries the error code and message instead of the
                // URL, and the result is null.
                Logger.debug("onFailure For Url: " + requestUrl + "\tcode:" + errorCode + ",\n message: " + message, true);
                if (getCallback() != null) {
                    getCallback().onResult(HandlerResult.FAILURE, "\nError Code: " + errorCode + ", message: " + message, null);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
