package com.appharbr.sdk.utils;

/**
 * How a field on a cached reflection path is stepped through.
 */
public enum CachedFieldType {
    REGULAR,
    PROXY,
    COLLECTION,
    MAP_KEY,
    MAP_VALUE,
    OBJECT_ARRAY,
    /**
     * Steps through a WeakReference's referent. ATOMICREFERENCE does the same for an
     * AtomicReference.
     */
    WEAKREFERENCE,
    ATOMICREFERENCE
}
