package p.haeg.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers a request sends when it has nothing else to add.
 */
public class HttpHeaders {

    public static Map<String, String> getDefaultHeaders() {
        // A new map on each call, so callers may add headers without affecting others.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        return headers;
    }
}
