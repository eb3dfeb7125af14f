package p.haeg.ads;

/**
 * Fire-and-forget report: no listener is passed and results are only logged. Built with a
 * timestamp, it sends the report payload for that time; otherwise the context's body.
 */
public class ReportRequest extends BaseConfigLoader<ApiResponse> {

    public final Long timestamp;

    public ReportRequest(RequestContext context) {
        super(context, ApiResponse.class, null);
        this.timestamp = null;
    }

    public ReportRequest(long timestamp, RequestContext requestContext) {
        super(requestContext, ApiResponse.class, null);
        this.timestamp = timestamp;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Creates the POST request that sends a report to the report endpoint.
     *
     * <p>The URL is built from the configured API URL and report endpoint. The request sends the body built
     * by the request context and has a listener that logs the server response.
     *
     * @return A server request that sends a report.
     */
    @Override
    public ServerRequest<ApiResponse> createAdRequest() {
        SdkConfigHolder configManager = SdkConfigHolder.INSTANCE;
        return new ServerRequest<>(
                HttpMethod.POST,
                "https:" + configManager.getBlockListManager().getString("apiUrl", "//gw.reports.example/api/") + configManager.getBlockListManager()
                        .getString("reportEndpoint", "report"),
                timestamp != null ? adSession.buildReportPayload(timestamp) : adSession.getRequestBody(),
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
    public Class<ApiResponse> getAdClass() {
        return ApiResponse.class;
    }
}
