package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.util.Pair;

import com.appharbr.sdk.engine.AdBlockReason;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/**
 * The rules of the reflective searches that find an ad's creative: ObjectSearch (text) and ReflectionUtils (type).
 * The graphs are built of android.util.Pair, a class outside the SDK's own packages (whose objects are never walked).
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectionRulesTest extends SdkTestBase {

    /**
     * Three separate keys, so a path cached by one search cannot steer another; dropCachedPaths
     * removes them after each test.
     */
    private static final AdObjectType TEXT_KEY = AdObjectType.ADCOLONY_BANNER_JSON;
    private static final AdObjectType ALL_KEY = AdObjectType.ADCOLONY_INTERSTITIAL_CID;
    private static final AdObjectType TYPE_KEY = AdObjectType.ADCOLONY_BANNER_WEBVIEW;

    /** The path cache is stored through LocalStorage, which the SDK's initialization would have opened. */
    @Before
    public void openStorage() {
        LocalStorage.getInstance(app);
    }

    @After
    public void dropCachedPaths() {
        // The cache is static and outlives a test, so a leftover path would be followed by the
        // next test.
        ObjectSearch.cache.cacheMap.remove(TEXT_KEY);
        ObjectSearch.cache.cacheMap.remove(ALL_KEY);
        ObjectSearch.cache.cacheMap.remove(TYPE_KEY);
    }

    /** Matching ignores case; the root's fields are depth 0; strings shorter than the minimum never match. */
    @Test
    public void textSearchIgnoresCaseAndKeepsToItsDepthLengthAndCountBounds() {
        // Depths: root.second is depth 0, "Creative-Marker-1" depth 1, "deep-marker-2" depth 2.
        Object root = Pair.create("top", Pair.create("Creative-Marker-1", Pair.create("deep-marker-2", null)));

        ReflectionResult<String> first = ObjectSearch.findFirstMatch(root, "CREATIVE-marker", 50);
        assertEquals("Creative-Marker-1", first.getObject());
        assertEquals(".second.first", first.getPath());

        // A depth limit of 1 stops short of "deep-marker-2" at depth 2; a limit of 2 reaches it.
        assertNull(ObjectSearch.findFirst(root, "deep-MARKER", null, 1));
        assertEquals("deep-marker-2", ObjectSearch.findFirst(root, "deep-MARKER", null, 2).getObject());
        // With a minimum length of 18, both candidates fall short ("Creative-Marker-1" is 17
        // characters, "deep-marker-2" 13).
        assertNull(ObjectSearch.findFirst(root, "marker", 18, null));

        Set<ReflectionResult<String>> all = ObjectSearch.findAll(root, "marker", null);
        // Two matches: "top" does not contain "marker".
        assertEquals(2, all.size());
    }

    /** Objects of the SDK's own packages are never walked, by either search, even when held in a plain field. */
    @Test
    public void sdkObjectsAreNeverWalked() {
        // The violation holds "sdk-marker" strings and AUTO_REDIRECT, but as an SDK object none of
        // it is reached.
        UrlViolation own = new UrlViolation(ViolationAction.BLOCK_AND_SEND, AdBlockReason.AUTO_REDIRECT, "sdk-marker", "sdk-marker-url");
        Object root = Pair.create("top", Pair.create(own, null));

        assertNull(ObjectSearch.findFirstMatch(root, "sdk-marker", 50));
        assertNull(ReflectionUtils.findObject(AdBlockReason.class, root, null));
        // The same value outside an SDK object is found.
        assertSame(AdBlockReason.AUTO_REDIRECT, ReflectionUtils.findObject(AdBlockReason.class, Pair.create("top", Pair.create(AdBlockReason.AUTO_REDIRECT, null)), null));
    }

    /**
     * A text match's path is kept per ad object type: the next object is read along it (ignoring case), and one on
     * which it leads nowhere is walked again. findAllMatches keeps the path of a single match too.
     */
    @Test
    public void textMatchPathIsCachedPerTypeAndFollowed() {
        ReflectionResult<String> walked = ObjectSearch.findMatch(TEXT_KEY, Pair.create("top", Pair.create("cid-marker-1", null)), "marker", null);
        assertEquals(".second.first", walked.getPath());
        assertTrue(ObjectSearch.cache.hasCache(TEXT_KEY));

        // A walk would find "marker-first" (the root's first field); the cached path leads to the second one.
        ReflectionResult<String> cached = ObjectSearch.findMatch(TEXT_KEY, Pair.create("marker-first", Pair.create("MARKER-second", null)), "marker", null);
        assertEquals("MARKER-second", cached.getObject());
        // An empty path marks a result read along the cached path rather than found by a walk.
        assertEquals("", cached.getPath());

        // A String as root.second makes the cached ".second.first" lead nowhere, so the object is
        // walked again.
        ReflectionResult<String> again = ObjectSearch.findMatch(TEXT_KEY, Pair.create("marker-only-here", "no pair"), "marker", null);
        assertEquals("marker-only-here", again.getObject());
        assertEquals(".first", again.getPath());

        Set<ReflectionResult<String>> single = ObjectSearch.findAllMatches(ALL_KEY, Pair.create("top", Pair.create("one-marker", null)), "marker", null, null);
        assertEquals(1, single.size());
        assertTrue(ObjectSearch.cache.hasCache(ALL_KEY));
        // Following the cached path gives one result, though a walk would find two.
        Set<ReflectionResult<String>> along = ObjectSearch.findAllMatches(ALL_KEY, Pair.create("marker-first", Pair.create("marker-second", null)), "marker", null, null);
        assertEquals(1, along.size());
        assertEquals("marker-second", along.iterator().next().getObject());
    }

    /**
     * findObject by type caches the path to the first instance per ad object type and follows it next time, walking
     * again where it leads nowhere; UNCACHEABLE lookups never store a path.
     */
    @Test
    public void typeSearchCachesItsPathExceptForUncacheable() {
        Point a = new Point(1, 1);
        assertSame(a, ReflectionUtils.findObject(TYPE_KEY, Point.class, Pair.create("top", Pair.create(a, null)), null));
        assertTrue(ReflectionUtils.cache.hasCache(TYPE_KEY));

        Point walkWouldFind = new Point(2, 2);
        Point alongThePath = new Point(3, 3);
        assertSame(alongThePath, ReflectionUtils.findObject(TYPE_KEY, Point.class, Pair.create(walkWouldFind, Pair.create(alongThePath, null)), null));

        Point onlyOne = new Point(4, 4);
        assertSame(onlyOne, ReflectionUtils.findObject(TYPE_KEY, Point.class, Pair.create(onlyOne, "no pair"), null));

        // Size before the untyped lookup; an equal size after it shows nothing was stored.
        int stored = ReflectionUtils.cache.cacheMap.size();
        // The overload without an ad object type is the UNCACHEABLE lookup.
        assertSame(onlyOne, ReflectionUtils.findObject(Point.class, Pair.create("top", Pair.create(onlyOne, null)), null));
        assertFalse(ReflectionUtils.cache.hasCache(AdObjectType.UNCACHEABLE));
        assertEquals(stored, ReflectionUtils.cache.cacheMap.size());
    }
}
