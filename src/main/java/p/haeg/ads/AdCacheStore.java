/*
 * Keeps a map from AdObjectType to a RangeStack of PathEntry values, mirrored in LocalStorage
 * under each type's name. The constructor either deletes the stored entries for the given types
 * (save true) or loads them into the map (save false), and does neither when no types are given.
 * updateCache writes through putCache only when the new stack differs from the held one, so an
 * unchanged path causes no storage write.
 */
package p.haeg.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCacheStore {
	public final Map<AdObjectType, RangeStack<PathEntry>> cacheMap;

	public AdCacheStore(boolean save, AdObjectType... types) {
		cacheMap = new HashMap<>();
		if (types.length < 1) {
			return;
		}
		if (save) {
			saveCachedKeys(types);
		} else {
			loadCache(types);
		}
	}

	public final void loadCache(AdObjectType... keys) {
		for (AdObjectType key : keys) {
			if (LocalStorage.peekInstance().hasKey(key.name())) {
				RangeStack<PathEntry> pathEntries = LocalStorage.peekInstance().getObject(key.name(), PathEntry.class);
				cacheMap.put(key, pathEntries);
			}
		}
	}

	public final void saveCachedKeys(AdObjectType[] keys) {
		List<String> keyList = new ArrayList<>();

		for (AdObjectType key : keys) {
			if (LocalStorage.peekInstance().hasKey(key.name())) {
				keyList.add(key.name());
			}
		}

		LocalStorage.peekInstance().removeKeys(keyList.toArray(new String[keyList.size()]));
	}

	public void updateCache(AdObjectType key, RangeStack<PathEntry> pathEntries) {
		// updateCache ignores null or empty stacks, so it never replaces a held path with an empty
		// one.
		if (pathEntries == null || pathEntries.isEmpty()) {
			return;
		}
		if (key == AdObjectType.UNCACHEABLE) {
			return;
		}
		if (cacheMap.containsKey(key)) {
			RangeStack<PathEntry> inner = cacheMap.get(key);
			// Example: a held stack of 3 entries and a new one of 2 differ in size, so the new one
			// is stored; with equal sizes the entries are compared by equals, and the first
			// mismatch stores the new stack once and stops the loop.
			if (inner.size() != pathEntries.size()) {
				putCache(key, pathEntries);
			} else {
				for (int i = 0; i < inner.size(); i++) {
					PathEntry innerPath = inner.get(i);
					PathEntry newPath = pathEntries.get(i);
					if (!innerPath.equals(newPath)) {
						putCache(key, pathEntries);
						break;
					}
				}
			}
		} else {
			putCache(key, pathEntries);
		}
	}

	public final void putCache(AdObjectType key, RangeStack<PathEntry> pathEntries) {
		cacheMap.put(key, pathEntries);
		// The map and storage are written together, so hasCache and getCache agree with what
		// loadCache reads back later.
		LocalStorage.peekInstance().putEnvelope(key.name(), pathEntries);
	}

	public RangeStack<PathEntry> getCache(AdObjectType key) {
		return cacheMap.get(key);
	}

	public boolean hasCache(AdObjectType key) {
		return cacheMap.containsKey(key);
	}

}
