/*
 * Builds a POST request to the init endpoint and turns its outcome into a call on the listener
 * passed in. createAdRequest reads the base URL and the endpoint name from the shared config
 * holder's block-list manager, falling back to built-in defaults when they are unset. It then
 * wires an anonymous event listener that logs each outcome and forwards it as SUCCESS with the
 * operation and response, or as FAILURE.
 */
package p.haeg.ads;

public class ConfigRequest2 extends AdRequestHandler<ApiResponse> {

    public ConfigRequest2(RequestContext requestContext, Class<ApiResponse> requestClass, ConfigCallback<ApiResponse> listener) {
        super(requestContext, requestClass, listener);
    }

    @Override
    public ServerRequest<ApiResponse> createAdRequest() {
        var configHolder = SdkConfigHolder.INSTANCE;
        // "https:" is prepended directly, so the stored value is expected to begin with "//" and
        // no scheme; the endpoint name is appended with no separator, so the base has to end with
        // "/".
        String baseUrl = ("https:" + configHolder.getBlockListManager().getString("apiUrl", "//gw.ads-gateway.example/api/"));
        String endpoint = baseUrl + configHolder.getBlockListManager().getString("initEndpoint", "init");
        return new ServerRequest<>(
                HttpMethod.POST,
                endpoint,
                HttpHeaders.getDefaultHeaders(),
                new AdEventListener2<>() {

                    @Override
                    public void reportResult(String operation, String requestUrl, ApiResponse resultData) {
                        Logger.ignoreFlagged("On Success For Url: " + requestUrl + "\nresponse:" + (resultData != null ? resultData.toString() : "null"), true);
                        if (listener != null) {
                            listener.onResult(HandlerResult.SUCCESS, operation, resultData);
                        }
                    }

                    @Override
                    public void reportError(String operation, int errorCode, String errorMsg) {
                        Logger.ignoreFlagged("onFailure For Url: " + operation + "\tcode:" + errorCode + ",\n message: " + errorMsg, true);
                        if (listener != null) {
                            // On failure the listener gets only the FAILURE result with a null
                            // operation and data; errorCode and errorMsg reach only the log.
                            listener.onResult(HandlerResult.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    @Override
    public Class<ApiResponse> getAdClass() {
        return ApiResponse.class;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
