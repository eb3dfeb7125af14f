/*
 * Checks, under Robolectric, the storage the SDK relies on. It covers ConfigManager's upsert,
 * update and read statements on the abnormal-ads aggregate table, LocalStorage's file writes with
 * their exists and last-update flags, and the round trip of cached field paths. Each test opens
 * the helper on an emptied database in freshDatabase and closes it in restore. Rows are written as
 * ContentValues built by AbNormalAdMapper and read back through the same mapper, so both
 * directions of the mapping are exercised. Static LocalStorage state that a test changes is put
 * back before the next test.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;
import com.appharbr.sdk.utils.CachedFieldType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The database helper's statements as the abnormal-ads store builds them, and the file and prefs rules that the
 * cached configs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private static final String AGG = "abnormal_agg_table";

    private Application app;
    private ConfigManager savedConfig;
    private ConfigManager db;

    @Before
    public void freshDatabase() {
        app = RuntimeEnvironment.getApplication();
        new LocalStorage(app);
        // LocalStorage.config is static, so the value present after setup is kept here and put
        // back in restore, and what a test leaves there doesn't carry over.
        savedConfig = LocalStorage.config;
        // Deletes the ah_db database before the helper is opened, so each test starts with no
        // rows; the counts and _id order asserted below depend on that.
        app.deleteDatabase("ah_db");
        db = new ConfigManager(app);
    }

    @After
    public void restore() {
        db.close();
        LocalStorage.config = savedConfig;
    }

    @Test
    public void upsertUpdatesTheMatchingRowsAndInsertsOtherwise() {
        assertEquals(InsertResult.INSERTED, db.insertOrUpdate(byCidUid("c1", "u1", agg("g1", "c1", "u1", 0, 10L, 5L))));
        // Same cid/uid as the first row, so the row changes in place: all() still finds two rows,
        // and row 0 now has 4 ads and previousSeen 20.
        assertEquals(InsertResult.UPDATED, db.insertOrUpdate(byCidUid("c1", "u1", agg("g1", "c1", "u1", 4, 20L, 10L))));
        assertEquals(InsertResult.INSERTED, db.insertOrUpdate(byCidUid("c1", "u2", agg("g2", "c1", "u2", 1, 30L, 0L))));
        List<AggAbNormalAd> rows = all();
        assertEquals(2, rows.size());
        assertEquals(4, rows.get(0).getNumberOfAds());
        assertEquals(20L, rows.get(0).getPreviousSeen());

        // update touches every row matching the selection and tells how many; no match gives -1.
        android.content.ContentValues reset = new android.content.ContentValues();
        reset.put("ads", 9);
        // Only cid is the selection here, so both c1 rows (u1 and u2) match and the count is 2.
        assertEquals(2L, db.update(new DbQuery(AGG, new String[]{"cid"}, new String[]{"c1"}, reset)));
        assertEquals(-1L, db.update(new DbQuery(AGG, new String[]{"cid"}, new String[]{"none"}, reset)));
        // Row 1 is the c1/u2 row, which held 1 ad before the update.
        assertEquals(9, all().get(1).getNumberOfAds());

        // An SQLite error is answered, not thrown: a table that doesn't exist.
        assertEquals(InsertResult.ERROR, db.insertOrUpdate(new DbQuery("no_such_table", new String[]{"cid"}, new String[]{"c1"}, reset)));
        assertEquals(-1L, db.update(new DbQuery("no_such_table", new String[]{"cid"}, new String[]{"c1"}, reset)));
        // A failing raw query gives an empty list, not null.
        assertTrue(db.readList(new DbQuery(new StringBuilder("SELECT * FROM no_such_table"), null), new AbNormalAdMapper()).isEmpty());
    }

    @Test
    public void orderedReadMapsTheFirstRowOfItsOrderBackWhole() {
        db.insertOrUpdate(byCidUid("c1", "u1", agg("first", "c1", "u1", 3, 1_700_000_000_123L, 1_600_000_000_456L)));
        db.insertOrUpdate(byCidUid("c1", "u2", agg("other-unit", "c1", "u2", 0, 1L, 1L)));
        // A second row for c1/u1: keyed on a unit no row has, so it is inserted.
        db.insertOrUpdate(byCidUid("c1", "u1-last", agg("last", "c1", "u1", 7, 2L, 2L)));

        String[] columns = {"cid", "uid"};
        String[] args = {"c1", "u1"};
        // Two rows now hold c1/u1 because the stored uid comes from the values, not the key;
        // ascending _id with limit 1 picks the earlier one.
        AggAbNormalAd first = db.read(new DbQuery(AGG, columns, args, DbQuery.Operator.EQUAL, DbQuery.SortOrder.ASCENDING, "_id", 1), new AbNormalAdMapper());
        assertEquals("first", first.getGUuid());
        assertEquals("c1", first.getCid());
        assertEquals("u1", first.getUid());
        // adt, adf and adfc are the fixed 11, 12 and 13 that agg writes into every row.
        assertEquals(11, first.getAdt());
        assertEquals(12, first.getAdf());
        assertEquals(13, first.getAdfc());
        assertEquals(3, first.getNumberOfAds());
        // These longs exceed the int range, so they show the timestamps come back without
        // truncation.
        assertEquals(1_700_000_000_123L, first.getPreviousSeen());
        assertEquals(1_600_000_000_456L, first.getLastSeen());

        AggAbNormalAd last = db.read(new DbQuery(AGG, columns, args, DbQuery.Operator.EQUAL, DbQuery.SortOrder.DESCENDING, "_id", 1), new AbNormalAdMapper());
        assertEquals("last", last.getGUuid());
        // No row has uid u9, so read gives null.
        assertNull(db.read(new DbQuery(AGG, columns, new String[]{"c1", "u9"}, DbQuery.Operator.EQUAL, DbQuery.SortOrder.ASCENDING, "_id", 1), new AbNormalAdMapper()));
    }

    @Test
    public void storedFilesReplaceTheOldOneWholeAndAFailedWriteLeavesTheFlags() {
        LocalStorage storage = new LocalStorage(app);
        storage.storeFile("rules.json", "{\"domains\": {\"a-much-longer-first-version.example\": 1}}", "ge_rules_exist", "rules_last_update");
        // Much shorter than the first content, so reading back exactly this shows the file was
        // replaced whole; the é checks that a non-ASCII character round-trips.
        storage.storeFile("rules.json", "{\"é\": 2}", "ge_rules_exist", "rules_last_update");
        assertEquals("{\"é\": 2}", storage.readFile("rules.json"));
        assertTrue(storage.getBoolean("ge_rules_exist", false));
        assertTrue(storage.getLong("rules_last_update", 0L) > 0L);

        // Where the files folder can't be made, nothing claims the file exists.
        String filesDir = LocalStorage.filesDirPath;
        try {
            File blocker = new File(app.getFilesDir(), "not-a-folder");
            FileUtils.writeFile(app.getFilesDir().getPath(), "x", "not-a-folder");
            // A plain file named not-a-folder sits where a folder is needed, so GEFiles cannot be
            // made beneath it.
            LocalStorage.filesDirPath = blocker.getPath() + "/GEFiles";
            storage.storeFile("other.json", "{}", "ge_other_exist", "other_last_update");
            assertFalse(storage.hasKey("ge_other_exist"));
            assertFalse(storage.hasKey("other_last_update"));
        } finally {
            // filesDirPath is static; restoring it in finally keeps later tests writing to the
            // real folder even after a failed assertion.
            LocalStorage.filesDirPath = filesDir;
        }
    }

    @Test
    public void cachedFieldPathsComeBackAsTheirOwnClassInOrder() throws Exception {
        LocalStorage storage = new LocalStorage(app);
        RangeStack<PathEntry> paths = new RangeStack<>();
        // Each entry holds a Field of PathEntry and a CachedFieldType; getObject is given
        // PathEntry.class, so the stored entries must come back as that type.
        paths.push(new PathEntry(PathEntry.class.getField("typeName"), CachedFieldType.REGULAR));
        paths.push(new PathEntry(PathEntry.class.getField("fieldType"), CachedFieldType.PROXY));
        storage.putEnvelope("INTERSTITIAL", paths);

        RangeStack<PathEntry> read = storage.getObject("INTERSTITIAL", PathEntry.class);
        assertEquals(paths, read);
        // Index 1 is the second entry pushed, so the read keeps the push order.
        assertEquals(CachedFieldType.PROXY, read.get(1).getFieldType());
        // A key never stored gives an empty stack, not null.
        assertTrue(storage.getObject("NATIVE", PathEntry.class).isEmpty());
    }

    private List<AggAbNormalAd> all() {
        // Ordering by _id makes index 0 the row inserted first.
        return db.readList(new DbQuery(new StringBuilder("SELECT * FROM " + AGG + " ORDER BY _id"), null), new AbNormalAdMapper());
    }

    private static DbQuery byCidUid(String cid, String uid, android.content.ContentValues values) {
        // cid and uid are the selection the upsert matches on; the values may carry other key
        // values, as the u1-last row shows.
        return new DbQuery(AGG, new String[]{"cid", "uid"}, new String[]{cid, uid}, values);
    }

    /**
     * Builds a row through AbNormalAdMapper, with adt, adf and adfc fixed so reads can check every
     * column.
     */
    private static android.content.ContentValues agg(String guid, String cid, String uid, int ads, long previousSeen, long lastSeen) {
        AggAbNormalAd aggregate = new AggAbNormalAd();
        aggregate.setGUuid(guid);
        aggregate.setCid(cid);
        aggregate.setUid(uid);
        aggregate.setAdt(11);
        aggregate.setAdf(12);
        aggregate.setAdfc(13);
        aggregate.setNumberOfAds(ads);
        aggregate.setPreviousSeen(previousSeen);
        aggregate.setLastSeen(lastSeen);
        return new AbNormalAdMapper().toContentValues(aggregate);
    }
}
