/*
 * Builds the POST request that sends the session's request body as an event and passes the outcome
 * to the listener.
 */
package p.haeg.ads;

/**
 * Posts event data to the API URL from the block-list settings. It is not ready before the SDK
 * is, so it waits in the queue until then.
 */
public class EventRequest extends AdRequestHandler<ApiResponse> {

    public EventRequest(RequestContext requestContact, Class<ApiResponse> classType, ConfigCallback<ApiResponse> callback) {
        super(requestContact, classType, callback);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Class<ApiResponse> getAdClass() {
        return ApiResponse.class;
    }

    @Override
    public ServerRequest<ApiResponse> createAdRequest() {
        // The URL is "https:" followed by the apiUrl setting and the evEndpoint setting, both read
        // from the block-list manager each time a request is built; the apiUrl default is
        // scheme-relative, beginning with //.
        return new ServerRequest<ApiResponse>(HttpMethod.POST, "https:" + SdkConfigHolder.INSTANCE.getBlockListManager().getString("apiUrl", "//gw.example/api/") + SdkConfigHolder.INSTANCE.getBlockListManager().getString("evEndpoint", "event"), adSession.getRequestBody(), new AdEventListener2<ApiResponse>() {
            @Override
            public void reportResult(String function, String jsonResponse, ApiResponse apiResponse) {
                Logger.debug("On Success For Url: " + jsonResponse + "\nresponse:" + (apiResponse != null ? apiResponse.toString() : "null"), true);
                if (listener != null)
                    listener.onResult(HandlerResult.SUCCESS, function, apiResponse);

            }

            // On failure the listener gets FAILURE with a null function and response; the error
            // code and message reach only the log.
            @Override
            public void reportError(String function, int errorCode, String message) {
                Logger.debug("onFailure For Url: " + function + "\tcode:" + errorCode + ",\n message: " + message, true);
                if (listener != null)
                    listener.onResult(HandlerResult.FAILURE,null, null);
            }
        });
    }
}
