/*
 * Searches an activity's view tree depth-first from the decor view's root for the first view whose
 * class package starts with any of the given prefixes.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class ViewFinder {

    public static View findViewByPackage(Activity activity, String[] packageNames) {
        // Null or empty prefixes, or any missing link from activity to root view, give null.
        if (packageNames == null || packageNames.length < 1) return null;

        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null || activity.getWindow().getDecorView().getRootView() == null) {
            return null;
        }

        View rootView = activity.getWindow().getDecorView().getRootView();
        return findViewByPackageRecursive(rootView, packageNames);
    }

    public static View findViewByPackageRecursive(View view, String[] packageNames) {
        if (view == null) return null;

        String pkgName = view.getClass().getPackage() != null ? view.getClass().getPackage().getName() : null;

        // A view whose class has no package, or an empty package name, is not matched, but its
        // children are still searched.
        if (!TextUtils.isEmpty(pkgName)) {
            for (String packageName : packageNames) {
                // Prefix match, so "com.x" also matches "com.xyz"; a view is checked before its
                // children, and earlier children before later ones.
                if (pkgName.startsWith(packageName)) {
                    return view;
                }
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View result = findViewByPackageRecursive(viewGroup.getChildAt(i), packageNames);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }
}
