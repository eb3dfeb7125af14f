/*
 * Fetches SDK configuration with a GET request and passes the outcome to the loader's callback.
 * The URL is built from an API base and an endpoint name, each read from the shared config with a
 * default. Success passes the raw response, and failure passes a message with the status code and
 * a null response.
 */
package p.haeg.ads;

public class SdkConfigRequest extends BaseConfigLoader<Object> {

    public SdkConfigRequest(RequestContext config, Class<Object> configClass, ConfigCallback<Object> configCallback) {
        super(config, configClass, configCallback);
    }


    @Override
    public ServerRequest<Object> createAdRequest() {
        String apiUrl = SdkConfigHolder.INSTANCE.getBlockListManager().getString("apiUrl", "//gw.adconfig.example/api/");
        String configEndpoint = SdkConfigHolder.INSTANCE.getBlockListManager().getString("sdkConfigEndpoint", "sdk_config");
        // Parts are joined without separators, so apiUrl must begin with "//" and end with "/" to
        // form a valid URL; the default follows that form.
        String url = "https:" + apiUrl + configEndpoint + "/android";
        return new ServerRequest<>(HttpMethod.GET, url, new AdEventListener2<Object>() {
            @Override
            public void reportResult(String urlStr, String urlUrl, Object response) {
                Logger.debug("On Success For Url: " + urlUrl + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                // Without a callback the outcome is only logged.
                if (SdkConfigRequest.this.getCallback() != null) {
                    SdkConfigRequest.this.getCallback().onResult(HandlerResult.SUCCESS, urlStr, response);
                }
            }

            @Override
            public void reportError(String urlUrl, int statusCode, String data) {
                Logger.debug("onFailure For Url: " + urlUrl + "\tcode:" + statusCode + "," + "\n message: " + data, true);
                if (SdkConfigRequest.this.getCallback() != null) {
                    SdkConfigRequest.this.getCallback().onResult(HandlerResult.FAILURE, "\nError Code: " + statusCode + ", message: " + data, null);
                }
            }
        });
    }

    @Override
    public Class<Object> getAdClass() {
        // No target class is given, so the response is passed on as a plain Object.
        return null;
    }

    @Override
    public boolean isReady() {
        // There is no precondition, so the request can always be created.
        return true;
    }
}
