package p.haeg.ads;

import java.util.concurrent.Callable;

/**
 * A Callable whose work can also be run through runTask, with no result returned.
 */
public interface CancellableCallable<T> extends Callable<T> {
    void runTask();
}
