/*
 * Categories of error the SDK reports, from crashes and ANRs to missing components.
 */
package p.haeg.ads;

public enum ErrorType {

    SDK_CRASH,
    APP_CRASH,
    SDK_EXCEPTION,
    DEBUG,
    PIMP,
    UNSUPPORTED_SDK,
    WEBVIEW_MISSING,
    SDK_ANR,
    APP_ANR,
    LIFECYCLE,
    AD_NETWORK_NOT_SUPPORTED,
    MISSING_AD_LISTENER,
    FILE_CORRUPTED;

    /**
     * Builds a new array on each call, in declaration order.
     */
    public static ErrorType[] getAllTypes() {
        return new ErrorType[]{SDK_CRASH, APP_CRASH, SDK_EXCEPTION, DEBUG, PIMP, UNSUPPORTED_SDK, WEBVIEW_MISSING,
                SDK_ANR, APP_ANR, LIFECYCLE, AD_NETWORK_NOT_SUPPORTED, MISSING_AD_LISTENER, FILE_CORRUPTED};
    }
}
