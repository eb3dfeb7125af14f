package p.haeg.ads;

/**
 * Fire-and-forget report for a given timestamp: no listener is passed and results are only logged.
 */
public class ReportRequest extends AdRequestHandler<ApiResponse> {

    public final long timestamp;

    public ReportRequest(long timestamp, RequestContext requestContext) {
        super(requestContext, ApiResponse.class, null);
        this.timestamp = timestamp;
    }

    @Override
    public ServerRequest<ApiResponse> createAdRequest() {
        return new ServerRequest<>(HttpMethod.POST,
                "https:" + SdkConfigHolder.INSTANCE.getBlockListManager().getString("apiUrl", "//gw.example/api/")
                        + SdkConfigHolder.INSTANCE.getBlockListManager().getString("reportEndpoint", "report"),
                adSession.buildReportPayload(timestamp), new AdEventListener2<ApiResponse>() {
            @Override
            public void reportResult(String backupUrl, String url, ApiResponse response) {
                Logger.debug("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
            }

            @Override
            public void reportError(String url, int code, String message) {
                Logger.debug("onFailure For Url: " + url + "\tcode:" + code + ",\n message: " + message, true);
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
