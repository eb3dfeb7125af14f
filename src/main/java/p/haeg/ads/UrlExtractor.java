/*
 * Collects URL strings from an object graph by walking its fields reflectively, depth first, up to
 * a depth limit that defaults to 50. URLs are taken from strings, URIs, string arrays, JSON
 * objects, weak references to strings, and the URIs held by image and video views. Proxies,
 * collections, maps and other objects are descended into. A visited set sized 2000 blocks repeat
 * visits, and collections, maps or string arrays over 30 elements are skipped. The async variants
 * run the walk on the task executor and pass the resulting set to the callback.
 */
package p.haeg.ads;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UrlExtractor {

    public static void collectUrlsAsync(Object ad, ResponseCallback<Set<String>> callbacks) {
        TaskExecutor.getInstance().execute(new SafeCallable(() -> collectUrls(ad)), callbacks);
    }

    public static void collectUrlsAsync(Object ad, Integer maxDepth, ResponseCallback<Set<String>> callback) {
        TaskExecutor.getInstance().execute(new SafeCallable(() -> collectUrls(ad, maxDepth)), callback);
    }

    public static Set<String> collectUrls(Object ad) {
        return collectUrls(ad, 50);
    }

    public static Set<String> collectUrls(Object root, Integer maxDepth) {
        // A null root yields an empty set, and so does any exception that escapes the walk.
        if (root == null) {
            return new HashSet<>();
        }

        // Local to this call and cleared in the finally block, so nothing persists between walks.
        LruKeySet<Object> visited = new LruKeySet<>(2000);

        try {
            return collectUrlsRecursive(root, visited, new HashSet<>(), 0, maxDepth);
        } catch (Exception e) {
            return new HashSet<>();
        } finally {
            visited.clear();
        }
    }

    /**
     * Every recursive call adds to the same result set. Levels count from 0 at the root, so a
     * maxDepth of 50 reads fields on 51 levels.
     */
    public static Set<String> collectUrlsRecursive(Object root, LruKeySet<Object> visited, HashSet<String> result, int level, int maxDepth) {
        if (level > maxDepth) {
            return result;
        }
        // The set of fields read depends on the level through getFieldLevel, and an object with no
        // fields ends this branch.
        Field[] classFields = ActivityTracker.getFields(root, false, ActivityTracker.getFieldLevel(level));
        if (classFields.length < 1) {
            return result;
        }

        for (Field classField : classFields) {
            // Errors on a single field are swallowed so the remaining fields are still scanned.
            try {
                Object value = ActivityTracker.getFieldValue(root, classField);
                if (value == null) {
                    continue;
                }

                // URIs are added as text without any validity check.
                if (value instanceof URI) {
                    result.add(((URI) value).toString());
                    continue;
                }

                // Values filtered out here, or already visited, are neither recorded nor descended
                // into.
                if (CommonUtils.isDifferentPrimitive(value.getClass(), String.class) || ActivityTracker.shouldSkip(value) || visited.containsKey(value)) {
                    continue;
                }

                // A valid URL string is added whole, and otherwise the URLs found inside it are
                // added. That second case then falls through the checks below to visited.add and a
                // walk of the string's own fields.
                if (value instanceof String) {
                    String urlStr = (String) value;
                    if (URLUtil.isValidUrl(urlStr)) {
                        result.add(urlStr);
                        continue;
                    } else {
                        result.addAll(CommonUtils.extractUrls(urlStr));
                    }
                }

                if (value instanceof java.lang.reflect.Proxy) {
                    collectUrlsRecursive(Proxy.getInvocationHandler(value), visited, result, level + 1, maxDepth);
                    continue;
                }

                if (value instanceof Collection) {
                    // Collections over 30 elements are marked visited and skipped. For example, a
                    // 31-element list yields nothing, while a 30-element list is walked item by
                    // item.
                    if (((Collection<?>) value).size() > 30) {
                        visited.add(value);
                        continue;
                    }
                    for (Object listItem : ((Collection<?>) value)) {
                        if (listItem == null) {
                            continue;
                        }
                        // Marks the collection visited before each non-null item is walked one
                        // level deeper.
                        visited.add(value);
                        collectUrlsRecursive(listItem, visited, result, level + 1, maxDepth);
                    }
                    continue;
                }

                if (value instanceof Map) {
                    if (((Map<?, ?>) value).size() > 30) {
                        visited.add(value);
                        continue;
                    }
                    for (Object mapItem : ((Map<?, ?>) value).entrySet()) {
                        // An entry with a null key or value is skipped entirely, even when the
                        // other half holds a URL.
                        if (((Map.Entry<?, ?>) mapItem).getKey() == null || ((Map.Entry<?, ?>) mapItem).getValue() == null) {
                            continue;
                        }
                        visited.add(value);
                        collectUrlsRecursive(((Map.Entry<?, ?>) mapItem).getKey(), visited, result, level + 1, maxDepth);
                        collectUrlsRecursive(((Map.Entry<?, ?>) mapItem).getValue(), visited, result, level + 1, maxDepth);
                    }
                    continue;
                }

                // String arrays are read directly, without recursion and without being marked
                // visited. Null and empty items are skipped.
                if (value instanceof String[]) {
                    if (((String[]) value).length > 30) {
                        visited.add(value);
                        continue;
                    }
                    for (String listItem : ((String[]) value)) {
                        if (URLUtil.isValidUrl(listItem)) {
                            result.add(listItem);
                        } else if (!TextUtils.isEmpty(listItem)) {
                            result.addAll(CommonUtils.extractUrls(listItem));
                        }
                    }
                    continue;
                }

                if (value instanceof JSONObject) {
                    // Checks every string that JsonUtils collects from the object, and the object
                    // itself is not marked visited.
                    Collection<String> strings = JsonUtils.collectStrings((JSONObject) value);
                    for (String str : strings) {
                        if (URLUtil.isValidUrl(str)) {
                            result.add(str);
                        } else {
                            result.addAll(CommonUtils.extractUrls(str));
                        }
                    }
                    continue;
                }

                // Image and video views each contribute at most one URI, read from a private mUri
                // field.
                if (value instanceof ImageView ) {
                    Uri url = getImageViewUri((ImageView) value);
                    if (url != null) {
                        result.add(url.toString());
                    }
                    continue;
                }
                if (value instanceof VideoView) {
                    Uri url = getVideoViewUri((VideoView) value);
                    if (url != null) {
                        result.add(url.toString());
                    }
                    continue;
                }
                // Only weak references currently holding a String are handled here, and all others
                // fall through to the generic walk.
                if (value instanceof WeakReference
                        && ((WeakReference<?>) value).get() instanceof String) {
                    String urlStr = (String)((WeakReference<?>)value).get();
                    if (URLUtil.isValidUrl(urlStr)) {
                        result.add(urlStr);
                    } else {
                        result.addAll(CommonUtils.extractUrls(urlStr));
                    }
                    continue;
                }
                // Marks the object before descending so any path that leads back to it stops at
                // the visited check.
                visited.add(value);
                collectUrlsRecursive(value, visited, result, level + 1, maxDepth);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static Uri getVideoViewUri(VideoView view) {
        // Reads VideoView's private mUri field reflectively, and an access failure returns null.
        Field mUriField = ActivityTracker.findField(VideoView.class, "mUri");
        mUriField.setAccessible(true);
        try {
            return (Uri) mUriField.get(view);
        } catch (IllegalAccessException e) {
        }
        return null;
    }

    public static Uri getImageViewUri(ImageView view) {
        // Reads ImageView's mUri field the same way as for VideoView.
        Field mUriField = ActivityTracker.findField(ImageView.class, "mUri");
        mUriField.setAccessible(true);
        try {
            return (Uri) mUriField.get(view);
        } catch (IllegalAccessException e) {
        }
        return null;
    }

}
