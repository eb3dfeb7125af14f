/*
 * Posts the session's request body to a stats endpoint built from two block-list settings. The
 * outcome is passed to the handler's listener as SUCCESS, with backup URL and response, or as
 * FAILURE, with nulls.
 */
package p.haeg.ads;

public class StatsRequest extends AdRequestHandler<ApiResponse> {

    public StatsRequest(RequestContext requestContext, Class<ApiResponse> responseClass, ConfigCallback<ApiResponse> callback) {
        super(requestContext, responseClass, callback);
    }

    @Override
    public ServerRequest<ApiResponse> createAdRequest() {
        // The URL is "https:" followed by the protocol-relative apiUrl setting and then the
        // statsEndpoint setting, each with a default when unset.
        return new ServerRequest<>(HttpMethod.POST,
                "https:" + SdkConfigHolder.INSTANCE.getBlockListManager().getString("apiUrl", "//gw.example/api/")
                        + SdkConfigHolder.INSTANCE.getBlockListManager().getString("statsEndpoint", "stats"),
                adSession.getRequestBody(), new AdEventListener2<ApiResponse>() {

            @Override
            public void reportResult(String backupUrl, String url, ApiResponse response) {
                Logger.debug("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                if (listener != null) {
                    listener.onResult(HandlerResult.SUCCESS, backupUrl, response);
                }
            }

            @Override
            public void reportError(String url, int errorCode, String message) {
                Logger.debug("onFailure For Url: " + url + "\tcode:" + errorCode + ",\n message: " + message, true);
                // The error code and message are only logged; the listener gets neither.
                if (listener != null) {
                    listener.onResult(HandlerResult.FAILURE, null, null);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Class<ApiResponse> getAdClass() {
        return ApiResponse.class;
    }


}
