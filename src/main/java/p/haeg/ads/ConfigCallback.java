/*
 * Callback receiving a HandlerResult, a string and a value of type T.
 */
package p.haeg.ads;

public interface ConfigCallback<T> {
    void onResult(HandlerResult handlerResult, String str, T d);
}
