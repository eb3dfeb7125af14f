/*
 * Static helpers for web content. They find the first WebView in an activity's view tree,
 * recognise empty JSON text, read the Chrome major version from a user-agent string, and pull
 * pattern matches out of HTML-bearing text.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.VideoView;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebViewUtils {

    public static WebView findWebView(Activity activity) {
        // If any link from the activity to its root view is missing, null is returned before the
        // tree search starts.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null || activity.getWindow().getDecorView().getRootView() == null)
            return null;

        return findWebViewIn(activity.getWindow().getDecorView().getRootView());
    }

    public static boolean isEmptyJson(String adObject) {
        // True for null or empty text and for the literal strings "[]" and "null".
        return TextUtils.isEmpty(adObject) || adObject.equals("[]") || adObject.equals("null");
    }

    /**
     * Depth-first search in child order that returns the first WebView found. A ViewStub, a
     * VideoView or any other non-group view ends its branch with null.
     */
    public static WebView findWebViewIn(View view) {
        if (view == null) return null;
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewStub)
            return null;
        if (view instanceof VideoView)
            return null;
        if (!(view instanceof ViewGroup))
            return null;
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            WebView webView = findWebViewIn(viewGroup.getChildAt(i));
            if (webView != null)
                return webView;
        }
        return null;
    }

    /**
     * Returns 0 for empty input, no match, or a version without a dot. Example: "...
     * Chrome/120.0.6099.43 Mobile" matches " Chrome/120.0.6099.43", since the pattern takes one
     * character before Chrome. The part after "/" splits on dots, and the first piece "120" is
     * returned as 120. By contrast, "... Chrome/120 Mobile" gives 0.
     */
    public static int parseChromeVersion(String userAgent) {

        if (TextUtils.isEmpty(userAgent))
            return 0;

        // Takes the major version from a "Chrome/<version>" token
        Pattern pattern = Pattern.compile("(\\n\\r)*.[C|c]hrome/(([0-9]|\\.)+)");
        Matcher matcher = pattern.matcher(userAgent);
        if (matcher.find()) {
            String v = matcher.group(0);
            String[] split = v.split("/");
            if (split.length > 1) {
                String[] split2 = split[1].split("\\.");
                if (split2.length > 1) {
                    return Integer.parseInt(split2[0]);
                }
            }
        }
        return 0;
    }

    /**
     * Empty content or a null pattern gives an empty set, and duplicate strings collapse. For each
     * match, Html.fromHtml strips markup and the text is split on single or double quotes. The
     * first piece is always kept. Each later piece that has at least 11 characters and starts with
     * a letter is matched again, and its first match is added.
     */
    public static Set<String> extractMatches(String content, Pattern pattern) {
        Set<String> extractedStrings = new HashSet<>();

        if (!TextUtils.isEmpty(content) && pattern != null) {
            Matcher matcher = pattern.matcher(content);

            while (matcher.find()) {
                try {
                    String matchedString = matcher.group();

                    String strippedMatch = android.text.Html.fromHtml(matchedString).toString();
                    String[] parts = strippedMatch.split("[\"']");

                    extractedStrings.add(parts[0]);

                    for (int i = 1; i < parts.length; i++) {
                        if (parts[i].length() >= 11 && Character.isLetter(parts[i].charAt(0))) {
                            Matcher innerMatcher = pattern.matcher(parts[i]);
                            if (innerMatcher.find()) {
                                extractedStrings.add(innerMatcher.group());
                            }
                        }
                    }
                } catch (Exception e) {
                    // An error on one match is logged and the loop moves on to the next match.
                    Logger.log(e);
                }
            }
        }

        return extractedStrings;
    }
}
