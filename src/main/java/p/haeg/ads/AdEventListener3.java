/*
 * Callback contract for a result, a URI, a message and completion.
 */
package p.haeg.ads;

import android.net.Uri;

public interface AdEventListener3 {
    void onResult(SafeCallable result);
    void onUri(Uri uri);
    void onMessage(String message);
    void onComplete();
}
