/*
 * Forwards view hierarchy changes to a wrapped listener at every depth below the ViewGroup it is
 * set on. When a ViewGroup child is added, it installs itself on that child and replays the
 * child's existing children as additions, parent first. On removal it walks the descendants first,
 * unhooks each nested ViewGroup and reports removals from the bottom up.
 */
package p.haeg.ads;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

public final class HierarchyChangeDelegate implements ViewGroup.OnHierarchyChangeListener {

    public ViewGroup.OnHierarchyChangeListener delegate;

    public HierarchyChangeDelegate(ViewGroup.OnHierarchyChangeListener delegate) {
        this.delegate = Objects.requireNonNull(delegate, "Delegate must not be null.");
    }

    public static HierarchyChangeDelegate wrap(ViewGroup.OnHierarchyChangeListener delegate) {
        return new HierarchyChangeDelegate(delegate);
    }

    @Override
    public void onChildViewAdded(View parentView, View child) {
        // Null only after removeDelegate; the walk below still runs, so nested groups keep this
        // listener.
        if (delegate != null) {
            delegate.onChildViewAdded(parentView, child);
        }

        if (child instanceof ViewGroup) {
            ((ViewGroup) child).setOnHierarchyChangeListener(this);
            for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                onChildViewAdded((ViewGroup) child, ((ViewGroup) child).getChildAt(i));
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parentView, View child) {

        if (child instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                onChildViewRemoved((ViewGroup) child, ((ViewGroup) child).getChildAt(i));
            }
            ((ViewGroup) child).setOnHierarchyChangeListener(null);
        }

        if (delegate != null) {
            delegate.onChildViewRemoved(parentView, child);
        }
    }

    public void removeDelegate() {
        delegate = null;
    }
}
