package p.haeg.ads;

import com.google.gson.Gson;

/**
 * One HTTP answer: its status code, its body, and on success the body parsed into the requested
 * class. A body that does not parse, or a request with no class, gives null data.
 */
public class ServerResponse<T> {

    public static final Gson GSON = new Gson();

    public final int code;
    public final String body;
    public final T data;
    public final AdEventListener2<T> listener;

    public ServerResponse(int code, String body, Class<T> responseType, AdEventListener2<T> listener) {
        this.code = code;
        this.body = body;
        this.listener = listener;
        // Last, because parse reads code through isSuccess.
        this.data = parse(body, responseType);
    }

    public final T parse(String body, Class<T> responseType) {
        if (!isSuccess() || responseType == null || body == null || body.isEmpty()) {
            return null;
        }
        try {
            // Malformed JSON, or a body of the wrong shape, is logged and gives null data.
            return GSON.fromJson(body, responseType);
        } catch (Exception e) {
            Logger.ignoreException(e);
            return null;
        }
    }

    public boolean isSuccess() {
        // A 3xx code counts as neither success nor fatal.
        return code >= 200 && code < 300;
    }

    /**
     * Client errors (4xx) are not retried: the same request would get the same answer.
     */
    public boolean isFatal() {
        // 5xx and any other code are not fatal.
        return code >= 400 && code < 500;
    }

    public int getErrorCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public T getData() {
        return data;
    }
}
