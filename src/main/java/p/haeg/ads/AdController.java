/*
 * Contract for loading, showing, clearing and destroying one ad and reading its results and
 * identifiers.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdResult;

public interface AdController {

    void loadAd(Object adRequest);
    void showAd();
    void clearAd();
    void destroy();

    AdResult getAdResult();
    AdResult getAdResultBackup();

    String getAdUnitId();
    Object getAdObject();
}
