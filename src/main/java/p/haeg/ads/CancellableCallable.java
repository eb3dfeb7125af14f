package p.haeg.ads;

import java.util.concurrent.Callable;

/**
 * A Callable that can be cancelled, dropping the work it holds.
 */
public interface CancellableCallable<T> extends Callable<T> {
    void cancel();
}
