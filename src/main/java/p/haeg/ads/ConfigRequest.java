/*
 * Posts the session's request body to a URL built from two block-list settings and reports the
 * parsed ApiResponse, or a failure, to the listener given at construction.
 */
package p.haeg.ads;

public class ConfigRequest extends AdRequestHandler<ApiResponse> {
    public ConfigRequest(RequestContext requestContext, Class<ApiResponse> response, ConfigCallback<ApiResponse> listener) {
        super(requestContext, response, listener);
    }

    @Override
    public Class<ApiResponse> getAdClass() {
        return ApiResponse.class;
    }

    @Override
    public ServerRequest<ApiResponse> createAdRequest() {
        // The URL is "https:" + apiUrl + dbgEndpoint, joined with no separator, so apiUrl is
        // expected to begin with "//" and end with "/", as its default does.
        return new ServerRequest<>(
                HttpMethod.POST,
                "https:" +
                        SdkConfigHolder.INSTANCE.getBlockListManager().getString("apiUrl", "//gw.example/api/") +
                        SdkConfigHolder.INSTANCE.getBlockListManager().getString("dbgEndpoint", "debug"),
                adSession.getRequestBody(),
                new AdEventListener2<ApiResponse>() {
                    @Override
                    public void reportResult(String url, String originalUrl, ApiResponse msg) {
                        Logger.log("On Success For Url: " + originalUrl + "\nresponse:" + (msg != null ? msg.toString() : "null"), true);
                        if (listener != null) {
                            listener.onResult(HandlerResult.SUCCESS, url, msg);
                        }
                    }

                    @Override
                    public void reportError(String url, int status, String message) {
                        Logger.log("onFailure For Url: " + url + "\tcode:" + status + ",\n message: " + message, true);
                        if (listener != null) {
                            // A failure passes null for both URL and response, so listeners must
                            // handle a null result.
                            listener.onResult(HandlerResult.FAILURE, null, null);
                        }
                    }
                });
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
