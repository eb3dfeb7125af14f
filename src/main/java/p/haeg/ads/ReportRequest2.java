/*
 * Sends a report to the configured API endpoint as a POST, with a body built under three logging
 * flags. The result is forwarded to the listener. When the server answers 413, a separate
 * rate-limited DEBUG report tagged "entity_too_large" is sent asynchronously with a no-op
 * callback, built from this request's session data.
 */
package p.haeg.ads;

public class ReportRequest2 extends AdRequestHandler<ApiResponse> {

    public final boolean logAll;
    public final boolean logErrors;
    public final boolean logSuccess;

    public ReportRequest2(boolean logAll, boolean logErrors, boolean logSuccess, RequestContext adSession, Class<ApiResponse> adClass, ConfigCallback<ApiResponse> listener) {
        super(adSession, adClass, listener);
        this.logAll = logAll;
        this.logErrors = logErrors;
        this.logSuccess = logSuccess;
    }

    public static void retryReport(ReportRequest2 request) {
        request.reportTooLarge();
    }

    @Override
    public Class<ApiResponse> getAdClass() {
        return ApiResponse.class;
    }

    @Override
    public boolean isReady() {
        // Always false for this request type.
        return false;
    }

    public final void reportTooLarge() {
        // Skipped when the DEBUG rate limit does not allow another report.
        if (!AdRequestHelper.isRateAllowed(ErrorType.DEBUG)) {
            return;
        }
        RequestContext adSession = new RequestContext("", null);
        adSession.setTag("entity_too_large");
        adSession.setMessage("entity_too_large");
        adSession.setValue(ErrorType.DEBUG);
        // The new context takes its data from this request's session, so the follow-up report
        // carries the same information.
        adSession.setData(this.adSession.baseData);
        RequestContext requestContextManager = this.adSession;

        if (requestContextManager != null) {
            adSession.setData(requestContextManager.baseData);
            adSession.setMessage(requestContextManager.getMessage());
            adSession.setData(requestContextManager.getData());
            adSession.setValue(requestContextManager.getValue());
            adSession.setData(requestContextManager.getExtraData());
            adSession.setValue(requestContextManager.getExtraValue());
        }
        // The callback does nothing, and a 413 on this ConfigRequest does not pass through this
        // class's reportError.
        ConfigRequest jr = new ConfigRequest(adSession, ApiResponse.class, (result, url, response) -> {
        });
        RequestManager.getInstance().sendAsync(jr);
    }

    @Override
    public ServerRequest<ApiResponse> createAdRequest() {
        // Base URL and endpoint come from config, with defaults used when unset. "https:" is
        // prepended, so the base value is expected to start with "//".
        return new ServerRequest<>(HttpMethod.POST, "https:" + SdkConfigHolder.INSTANCE.getBlockListManager().getString("apiUrl", "//gw.service.example/api/") + SdkConfigHolder.INSTANCE.getBlockListManager().getString("reportEndpoint", "report"),
                adSession.buildBody(logAll, logErrors, logSuccess), new AdEventListener2<ApiResponse>() {
            @Override
            public void reportResult(String url, String result, ApiResponse data) {
                Logger.ignoreFlagged("On Success For Url: " + result + "\nresponse:" + (data != null ? data.toString() : "null"), true);
                if (listener != null) {
                    listener.onResult(HandlerResult.SUCCESS, url, data);
                }

            }

            @Override
            public void reportError(String url, int code, String message) {
                Logger.ignoreFlagged("onFailure For Url: " + url + "\tcode:" + code + ",\n message: " + message, true);
                // A 413 also triggers the too-large report, and the listener still receives
                // FAILURE afterwards.
                if (code == 413) {
                    retryReport(ReportRequest2.this);
                }
                if (listener != null) {
                    listener.onResult(HandlerResult.FAILURE, null, null);
                }
            }
        });
    }

}
