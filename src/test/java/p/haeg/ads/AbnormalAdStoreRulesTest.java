/*
 * Exercises the abnormal-ad store on its own Robolectric database. Each test sets a count limit
 * with limit, which replaces the SDK config's features entry. It then stores records built by the
 * ad helper and checks what loadAds returns and, in one test, what deleteAds leaves behind.
 * freshStore and restore swap the process-wide config manager and features entry in and out, so
 * one test's rows and limit don't carry into the next.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The abnormal-ads store's rules on its own database: the upsert on display time, the aggregate count and its
 * limits, and what is loaded and deleted for sending.
 */
@RunWith(RobolectricTestRunner.class)
public class AbnormalAdStoreRulesTest {

    /**
     * Milliseconds in a day, used to date the old creative's impressions days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * These hold the global values that freshStore replaces, so restore can put them back.
     */
    private ConfigManager savedConfig;
    private JSONObject sdkConfig;
    private Object savedFeatures;
    private AbNormalAdStore store;

    @Before
    public void freshStore() {
        Application app = RuntimeEnvironment.getApplication();
        new LocalStorage(app);
        savedConfig = LocalStorage.config;
        // The database file is deleted before a new ConfigManager opens it, so each test starts
        // with empty tables.
        app.deleteDatabase("ah_db");
        LocalStorage.config = new ConfigManager(app);
        // limit edits this live JSON in place, and restore puts back the saved features entry.
        sdkConfig = SdkConfigHolder.INSTANCE.getSdkConfig().getJson();
        savedFeatures = sdkConfig.opt("f");
        store = new AbNormalAdStore();
    }

    @After
    public void restore() throws Exception {
        // The test's manager is closed before the saved one goes back in.
        LocalStorage.config.close();
        LocalStorage.config = savedConfig;
        sdkConfig.put("f", savedFeatures);
    }

    @Test
    public void aRecordStoredAgainUpdatesItsRowAndOnlyANewOneCounts() throws Exception {
        // A limit of 1000 keeps the count limit out of this test's way.
        limit(1000);
        AbNormalAd first = ad("earlier", "imp-1", "c1", 1_000L);
        store.storeAd(first);
        first.setClosed(true);
        first.setEnd_time(1_500L);
        // Storing the same record again after changing its closed flag and end time updates its
        // row, so one row loads with the new values and a seen count of 0.
        store.storeAd(first);
        List<AbNormalAd> loaded = store.loadAds().second;
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0).getClosed());
        assertEquals(1_500L, loaded.get(0).getEnd_time());
        assertEquals(0, loaded.get(0).getNumber_of_seen());

        // A second impression of the creative counts, and the first one's display time becomes its last seen.
        store.storeAd(ad("earlier", "imp-2", "c1", 2_000L));
        // Rows load in display-time order, so imp-2 (time 2000) is second: its count is 1 and its
        // last seen is 1000, the display time of imp-1.
        loaded = store.loadAds().second;
        assertEquals(2, loaded.size());
        assertEquals(1, loaded.get(1).getNumber_of_seen());
        assertEquals(1_000L, loaded.get(1).getLast_seen());

        // Records that can't be keyed are dropped.
        store.storeAd(ad("earlier", "imp-3", "c1", -1L));
        // A display time of -1 and an empty creative id each can't be keyed, so the count stays at
        // two.
        store.storeAd(ad("earlier", "imp-4", "", 3_000L));
        assertEquals(2, store.loadAds().second.size());
    }

    @Test
    public void atTheCountLimitARecentCreativeIsRefusedAndAnOldOneStartsAgain() throws Exception {
        // With a limit of 2, the calls alternate between c-recent, shown within seconds of now,
        // and c-old, shown 5, 4 and 3 days ago and then now.
        limit(2);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            store.storeAd(ad("earlier", "recent-" + i, "c-recent", now - 3_000L + i * 1_000L));
            // The earlier ones were shown days ago: more than the limit's 2 days before the last.
            store.storeAd(ad("earlier", "old-" + i, "c-old", i < 3 ? now - (5 - i) * DAY : now));
        }
        int recent = 0;
        int old = 0;
        for (AbNormalAd ad : store.loadAds().second) {
            if (ad.getCreative_id().equals("c-recent")) {
                recent++;
            } else {
                old++;
                assertEquals(1, ad.getNumber_of_seen());
            }
        }
        // c-recent keeps three of its four impressions, while all four c-old rows are kept with a
        // seen count of 1.
        assertEquals(3, recent);
        assertEquals(4, old);
    }

    @Test
    public void earlierSessionsLoadOldestFirstAndTheirDisplayRangeIsDeleted() throws Exception {
        limit(1000);
        AbNormalAd blocked = ad("earlier", "imp-b", "c-b", 100L);
        blocked.setBlocked(true);
        blocked.setBlocked_triggers(new HashSet<>(Arrays.asList(3, 5)));
        blocked.setClicks(2);
        blocked.setVideo_duration(15_000L);
        blocked.setAd_network(7);
        blocked.setAd_network_ver("1.2.3");
        store.storeAd(ad("earlier", "imp-a", "c-a", 300L));
        store.storeAd(blocked);
        store.storeAd(ad("older", "imp-c", "c-c", 200L));
        // This record carries the current session id, so loadAds leaves it out and only the other
        // three sessions' rows come back.
        store.storeAd(ad(GlobalParamsConfig.sessionUuid.toString(), "imp-d", "c-d", 400L));

        List<AbNormalAd> loaded = store.loadAds().second;
        assertFalse(store.loadAds().first);
        // Rows from different sessions come back together, oldest display time first.
        assertEquals(Arrays.asList(100L, 200L, 300L), Arrays.asList(loaded.get(0).getDisplay_time(), loaded.get(1).getDisplay_time(), loaded.get(2).getDisplay_time()));
        // The blocked record reads back with every field set above, including its trigger set and
        // network version.
        AbNormalAd read = loaded.get(0);
        assertEquals("earlier", read.getPimp_id());
        assertEquals("imp-b", read.getImp_id());
        assertTrue(read.getBlocked() && !read.getClosed());
        assertEquals(new HashSet<>(Arrays.asList(3, 5)), read.getBlocked_triggers());
        assertEquals(2, read.getClicks());
        assertEquals(15_000L, read.getVideo_duration());
        assertEquals(7, read.getAd_network());
        assertEquals("1.2.3", read.getAd_network_ver());

        // Deleting what was sent takes the whole display range, both ends included.
        store.deleteAds(loaded.subList(0, 2));
        loaded = store.loadAds().second;
        assertEquals(1, loaded.size());
        assertEquals(300L, loaded.get(0).getDisplay_time());
        // Deleting the rows at 100 and 200 removes everything in that range. The table keeps the
        // 300 row and the current session's 400 row, which loadAds never returned.
        assertEquals(2, LocalStorage.getConfig().readList(new DbQuery(new StringBuilder("SELECT * FROM abnormal_table"), null), new AggregateColumns()).size());
    }

    /**
     * Replaces the whole features entry with one that holds only the enabled flag and the count.
     */
    private void limit(int count) throws Exception {
        sdkConfig.put("f", new JSONObject().put("ana", new JSONObject().put("e", true).put("mna", count)));
    }

    /**
     * Fixed unit id and ad format; callers pass a display time of -1 or an empty creative id to
     * get a record that can't be keyed.
     */
    private static AbNormalAd ad(String session, String impressionId, String creativeId, long displayTime) {
        AbNormalAd ad = new AbNormalAd(session);
        ad.setImp_id(impressionId);
        ad.setCreative_id(creativeId);
        ad.setUnit_id("unit-1");
        ad.setAd_format(2);
        ad.setDisplay_time(displayTime);
        return ad;
    }
}
