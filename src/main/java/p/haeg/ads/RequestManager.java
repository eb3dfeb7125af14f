/*
 * Sends ad-related server requests and keeps those that cannot be sent yet, or that failed, in a
 * static map of pending handlers keyed by random UUID and guarded by lock. sendAsync and sendSync
 * first check readiness: before initialization, or while the config is not ready and the handler
 * is not ready either, the handler is parked instead of sent. A background retryTask re-schedules
 * pending handlers that can retry, staggered in time. It runs on a one-minute schedule and also
 * once after TLS setup or cancelPending. Callbacks report results or errors to the request's
 * callback and decide whether the handler is cleared, counted and re-queued, or removed.
 */
package p.haeg.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

public class RequestManager {

    public static RequestManager instance;
    public static final Object lock = new Object();

    /**
     * Static, so pending handlers are shared by all instances; every access in this class goes
     * through lock.
     */
    public static final Map<UUID, AdRequestHandler<?>> pendingRequests = new HashMap<>();

    /**
     * False until the TLS provider install succeeds on API 21 and below; set at construction on
     * newer versions.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public final SafeTask retryTask = new SafeTask(() -> {
        Map<UUID, AdRequestHandler<?>> requests = new HashMap<>();
        synchronized (lock) {
            if (pendingRequests.isEmpty()) {
                return;
            }
            // A copy is taken under the lock, so scheduling, and callbacks that remove entries,
            // never touch the map being iterated.
            requests = new HashMap<>(pendingRequests);
        }

        // Retries are skipped while the app process is not in the foreground; the entries stay
        // pending for the next run.
        if (!CommonUtils.isProcessForeground(AppHarbr.getContext(), AppHarbr.getContext() == null ? null : AppHarbr.getContext().getPackageName())) {
            return;
        }
        int offset = 0;

        for (Map.Entry<UUID, AdRequestHandler<?>> entry : requests.entrySet()) {
            if (entry.getValue().canRetry() && canSend(entry.getValue())) {
                // Delays grow by 250 ms per scheduled entry (500, 750 and 1000 ms for three
                // entries), and the entry's key is passed so its callbacks can remove it.
                scheduleRequest(entry.getValue(), 500 + offset, TimeUnit.MILLISECONDS, false, entry.getKey());
                offset += 250;
            }
        }
    });

    public RequestManager() {
        // On API 21 and below, requests wait for the async provider install; initialized stays
        // false, and direct sends are parked until the install succeeds.
        if (Build.VERSION.SDK_INT <= 21) {
            installTls(AppHarbr.getContext());
        } else {
            initialized.set(true);
        }
        // The retry schedule is set up in both cases, and retryTask does not check initialized, so
        // parked handlers can be sent even if the install fails.
        scheduleRetry();
    }

    public final <T> boolean queueIfNotReady(AdRequestHandler<T> handler) {
        // Returns true when the handler was parked instead of sent; callers then return without
        // sending.
        if (!initialized.get()) {
            addPending(handler);
            return true;
        }

        if (!canSend(handler)) {
            addPending(handler);
            return true;
        }

        return false;
    }

    public final <T> boolean canSend(AdRequestHandler<T> handler) {
        // Until the global SDK config is ready, each handler decides for itself through isReady.
        if (!SdkConfigHolder2.INSTANCE.getReady().get()) {
            return handler.isReady();
        }
        return true;
    }

    public final void installTls(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException ignored) {
        }

        ProviderInstaller.installIfNeededAsync(context.getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {

            @Override
            public void onProviderInstalled() {
                initialized.set(true);
                // Runs retryTask once after 1 ms, so requests parked before initialization go out
                // right away.
                TaskExecutor.getInstance().getRunner().scheduleRepeating(retryTask, null, 1, TimeUnit.MILLISECONDS, false, ExecutionSpace.BACKGROUND);
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent intent) {
                // On failure, initialized stays false, so direct sends keep being parked and only
                // the retry task sends them.
                Logger.logMessage("Provider install failed (" + errorCode + ") : SSL Problems may occurs", true);
            }
        });
    }

    public <T> void sendAsync(AdRequestHandler<T> handler) {
        if (queueIfNotReady(handler)) {
            return;
        }

        Pair<HttpRequestTask<T>, ResponseCallback<ServerResponse<T>>> pair = buildRequestPair(handler);
        try {
            // Exceptions from submitting the task are logged and reported to the crash reporter
            // rather than thrown; sendSync instead lets them propagate.
            TaskExecutor.getInstance().getRunner()
                    .executeOnPool(pair.first, pair.second, ExecutionSpace.BACKGROUND);
        } catch (Exception e) {
            Logger.logException(e);
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public <T> void sendSync(AdRequestHandler<T> handler) throws Exception {
        if (queueIfNotReady(handler)) {
            return;
        }

        Pair<HttpRequestTask<T>, ResponseCallback<ServerResponse<T>>> pair = buildRequestPair(handler);
        AsyncTaskRunner.callSync(pair.first, pair.second);
    }

    public final <T> Pair<HttpRequestTask<T>, ResponseCallback<ServerResponse<T>>> buildRequestPair(AdRequestHandler<T> handler) {
        ServerRequest<T> request = handler.createAdRequest();
        HttpRequestTask<T> task = new HttpRequestTask<>(request, handler.getAdClass());

        ResponseCallback<ServerResponse<T>> callback = response -> {
            // No response counts an attempt and parks the handler, then reports the error with
            // code 10000.
            if (response == null) {
                handler.incrementAttempts();
                addPending(handler);

                request.getCallback().reportError(request.getUrl(), 10000, "From some reason no Http Response");
            } else {
                // Success reports the body and data, then drops the callback and listener, since
                // the request is finished.
                if (response.isSuccess()) {
                    request.getCallback().reportResult(response.getBody(), request.getUrl(), response.getData());
                    request.clearCallback();
                    handler.clearListener();
                } else {
                    request.getCallback().reportError(request.getUrl(), response.getErrorCode(), response.getBody());
                    // A fatal error or an exhausted handler ends the request by dropping its
                    // callback and listener; otherwise the attempt is counted and the handler is
                    // parked again.
                    if (response.isFatal() || !handler.canRetry()) {
                        request.clearCallback();
                        handler.clearListener();
                    } else {
                        handler.incrementAttempts();
                        addPending(handler);
                    }
                }
            }
        };

        return new Pair<>(task, callback);
    }

    public void cancelPending() {
        synchronized (lock) {
            // Sessions are destroyed while the entries stay in the map; a one-off retryTask run is
            // then scheduled with no delay.
            for (Map.Entry<UUID, AdRequestHandler<?>> adRequestHandlerEntry : pendingRequests.entrySet()) {
                adRequestHandlerEntry.getValue().destroySession();
            }
        }
        TaskExecutor.getInstance().getRunner().scheduleRepeating(this.retryTask, (t) -> {
        }, 0, TimeUnit.MILLISECONDS, false, ExecutionSpace.BACKGROUND);
    }

    public static RequestManager getInstance() {
        // The unsynchronized check avoids locking once the instance exists; the second check
        // inside the lock keeps two threads from both creating one.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public final void scheduleRetry() {
        TaskExecutor.getInstance().getRunner().scheduleRepeating(retryTask, (t) -> {
        }, 1, TimeUnit.MINUTES, true, ExecutionSpace.BACKGROUND);
    }

    /**
     * Used by the retry path with the pending entry's id; unlike the callback in buildRequestPair,
     * this one never adds the handler again and instead removes the id on success or on final
     * failure.
     */
    public <T> void scheduleRequest(AdRequestHandler<T> handler, long interval, TimeUnit unit, boolean shouldRepeat, UUID id) {
        ServerRequest<T> request = handler.createAdRequest();
        HttpRequestTask<T> task = new HttpRequestTask<>(request, handler.getAdClass());

        ResponseCallback<ServerResponse<T>> callback = response -> {
            if (response == null) {
                request.getCallback().reportError(request.getUrl(), 10000, "From some reason no Http Response");
                endOrCountAttempt(handler, request, shouldRepeat, id, false);
            } else {
                if (response.isSuccess()) {
                    // Success removes the entry first, so the next retry run does not send it
                    // again.
                    removePending(id);
                    request.getCallback().reportResult(response.getBody(), request.getUrl(), response.getData());
                    // A repeating schedule keeps its callback and listener for later runs.
                    if (!shouldRepeat) {
                        request.clearCallback();
                        handler.clearListener();
                    }
                } else {
                    request.getCallback().reportError(request.getUrl(), response.getErrorCode(), response.getBody());
                    endOrCountAttempt(handler, request, shouldRepeat, id, response.isFatal());
                }
            }
        };

        TaskExecutor.getInstance().getRunner().scheduleRepeating(task, callback, interval, unit, shouldRepeat, ExecutionSpace.BACKGROUND);
    }

    /**
     * After a failed retry, with or without a response: a fatal one or the last attempt ends the
     * request, any other counts its attempt.
     */
    private <T> void endOrCountAttempt(AdRequestHandler<T> handler, ServerRequest<T> request, boolean shouldRepeat, UUID id, boolean fatal) {
        if (fatal || !handler.canRetry()) {
            if (!shouldRepeat) {
                request.clearCallback();
                handler.clearListener();
            }
            removePending(id);
        } else {
            handler.incrementAttempts();
            // The entry stays under id (adding it again would send it twice); the last
            // attempt's failure removes it.
            if (!handler.canRetry()) removePending(id);
        }
    }

    public final void removePending(UUID id) {
        if (id != null) {
            synchronized (lock) {
                pendingRequests.remove(id);
            }
        }
    }

    public final <T> void addPending(AdRequestHandler<T> handler) {
        synchronized (lock) {
            // Only a handler on its first attempt is stored, under a fresh random UUID, so the
            // same first-attempt handler added twice gets two entries; otherwise the call adds
            // nothing.
            if (handler.isFirstAttempt()) {
                UUID requestId = UUID.randomUUID();
                pendingRequests.put(requestId, handler);
            }
        }
    }

}
