/*
 * Base for a request bound to a RequestContext: subclasses build the ServerRequest and report
 * readiness, while the base counts attempts and owns the session and callback.
 */
package p.haeg.ads;

public abstract class AdRequestHandler<T> {
    public final RequestContext adSession;
    public ConfigCallback<T> listener;
    public Class<T> adClass;
    /**
     * canRetry allows attempts while this is below 3; for example, after three incrementAttempts
     * calls it is 3 and retries stop. isFirstAttempt is true for both 0 and 1.
     */
    public int attemptCount = 0;


    public AdRequestHandler(RequestContext adSession, Class<T> adClass, ConfigCallback<T> listener) {
        this.adSession = adSession;
        this.listener = listener;
        this.adClass = adClass;
    }

    public abstract ServerRequest<T> createAdRequest();

    public abstract boolean isReady();

    public abstract Class<T> getAdClass();

    public void incrementAttempts() {
        attemptCount++;
    }

    public boolean canRetry() {
        return attemptCount < 3;
    }

    public void destroySession() {
        // Tolerates a null session, so it can be called more than once.
        if (adSession != null) {
            adSession.destroy();
        }
    }

    public void clearListener() {
        listener = null;
    }

    public boolean isFirstAttempt() {
        return attemptCount <= 1;
    }
}
