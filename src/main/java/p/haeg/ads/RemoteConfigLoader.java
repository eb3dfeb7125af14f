/*
 * Builds a GET request for a remote config addressed by configId and relays the outcome to the
 * loader's callback as SUCCESS, FAILURE or FAILURE_AND_STOP. It reports itself as always ready and
 * returns no ad class.
 */
package p.haeg.ads;

import android.text.TextUtils;

/**
 * Fetches a remote JSON config by id; it may be sent before the SDK is ready.
 */
public class RemoteConfigLoader extends BaseConfigLoader<Object> {

    public String configId;

    public RemoteConfigLoader(String configId, RequestContext requestContext, Class<Object> responseType, ConfigCallback<Object> configCallback) {
        super(requestContext, responseType, configCallback);
        setConfigId(configId);
    }

    /**
     * A null or empty id is ignored and the earlier value kept; when this happens in the
     * constructor, configId stays null.
     */
    public void setConfigId(String configId) {
        if (configId != null && !TextUtils.isEmpty(configId)) {
            this.configId = configId;
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public Class<Object> getAdClass() {
        return null;
    }

    @Override
    public ServerRequest<Object> createAdRequest() {
        // configId is placed into the request path as is, so it should be set before this is
        // called.
        return new ServerRequest<>(HttpMethod.GET, "https://config.sdk-vendor.example/" + configId + "/config.json", new AdEventListener2<Object>() {
            @Override
            public void reportResult(String traceTag, String url, Object response) {

                Logger.log("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                // The result is dropped when no callback is set.
                if (getCallback() != null) {
                    getCallback().onResult(HandlerResult.SUCCESS, traceTag, response);
                }
            }

            @Override
            public void reportError(String url, int statusCode, String message) {
                Logger.log("onFailure For Url: " + url + "\tcode:" + statusCode + ",\n message: " + message, true);
                HandlerResult result = HandlerResult.FAILURE;

                // 403 is the only status that leads to FAILURE_AND_STOP; e.g. a 500 gives plain
                // FAILURE.
                if (statusCode == 403) {
                    result = HandlerResult.FAILURE_AND_STOP;
                    Logger.warn("Warning: Example SDK is Inactive OR Arrived at Impressions Quota");
                }
                if (getCallback() != null) {
                    // On error the trace-tag argument carries the status code and message text,
                    // and the payload is null.
                    getCallback().onResult(result, "\nError Code: " + statusCode + ", message: " + message, null);
                }
            }
        });
    }
}
