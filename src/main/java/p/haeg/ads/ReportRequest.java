package p.haeg.ads;

public class ReportRequest extends BaseConfigLoader<ApiResponse> {

    public ReportRequest(RequestContext context) {
        super(context, ApiResponse.class, null);
    }

    @Override
    public boolean shouldRetry() {
        // Reports are sent once and are not retried on failure.
        return false;
    }

    /**
     * Creates the POST request that sends a report to the report endpoint.
     *
     * <p>The URL is built from the configured API URL and report endpoint. The request uses the headers of the
     * request context and a listener that logs the server response.
     *
     * @return A server request that sends a report.
     */
    @Override
    public ServerRequest<ApiResponse> createRequest() {
        SdkConfigHolder configManager = SdkConfigHolder.INSTANCE;
        return new ServerRequest<>(
                HttpMethod.POST,
                "https:" + configManager.getBlockListManager().getString("apiUrl", "//gw.reports.example/api/") + configManager.getBlockListManager()
                        .getString("reportEndpoint", "report"),
                requestContext.getHeaders(),
                new AdEventListener2<ApiResponse>() {
                    @Override
                    public void reportResult(String sspName, String url, ApiResponse apiResponse) {
                        Logger.log("On Success For Url: " + url + "\n" + "response:" + (apiResponse != null ? apiResponse.toString(): "null"), true);
                    }

                    @Override
                    public void reportError(String sspName, int code, String message) {
                        // Logs sspName where the success branch logs the URL.
                        Logger.log("onFailure For Url: " + sspName + "\t" + "code:" + code + ",\n message: " + message, true);
                    }
                });

    }

    @Override
    public Class<ApiResponse> getResponseType() {
        return ApiResponse.class;
    }
}
