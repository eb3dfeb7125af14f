/*
 * One-shot ValueCallback wrapper: the first value is passed on, any Exception is logged and
 * reported, an OutOfMemoryError is only logged, and the callback is dropped in finally so later
 * values are ignored.
 */
package p.haeg.ads;

import android.webkit.ValueCallback;

public class SafeValueCallback<T> implements ValueCallback<T> {

    public ValueCallback<T> callback;

    public SafeValueCallback(ValueCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        try {
            if (callback != null) {
                callback.onReceiveValue(value);
            }
        } catch (Exception e) {
            Logger.logException(e);
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (OutOfMemoryError error) {
            Logger.logException(error);
        } finally {
            callback = null;
        }
    }
}
