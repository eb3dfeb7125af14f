/*
 * Contract for objects that take a weak reference and expose an ad object.
 */
package p.haeg.ads;

import java.lang.ref.WeakReference;

public interface AdReferenceHolder<T> {
    void setReference(WeakReference<T> reference);

    Object getAdObject();
}
