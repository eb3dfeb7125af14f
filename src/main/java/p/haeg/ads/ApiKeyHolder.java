package p.haeg.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import com.appharbr.sdk.engine.AppHarbr;

/**
 * Holds the API key the host gives at initialization, with the client details sent beside it.
 */
public class ApiKeyHolder {

    public static final ApiKeyHolder instance = new ApiKeyHolder();

    /**
     * volatile, so a key set at init is seen by loader threads without a lock.
     */
    private volatile String apiKey;
    /**
     * When set, the config loaders download even while a fresh cached copy exists, and the cached
     * reflection paths are dropped instead of loaded.
     */
    private volatile boolean forced;
    /**
     * Not volatile. Two threads may both read the package info, and both store the same name.
     */
    private String clientVersion;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * The host app's version name, read once; null while there is no context or no package info.
     */
    public String getClientVersion() {
        // A null result is not cached, so the lookup is tried again on each call until a context
        // exists.
        if (clientVersion == null) {
            Context context = AppHarbr.getContext();
            if (context != null) {
                try {
                    clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.ignoreException(e);
                }
            }
        }
        return clientVersion;
    }

    public String getUserAgent() {
        // The platform's default HTTP user agent; null when the property is not set.
        return System.getProperty("http.agent");
    }
}
