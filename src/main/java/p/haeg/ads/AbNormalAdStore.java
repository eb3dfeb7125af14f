/*
 * Records abnormal ads in local storage and keeps a per-group counter that limits how many are
 * stored. storeAd checks an ad, then registerAggregate maps its impression id to an aggregate
 * guid, reading or inserting the aggregate row and caching it. isWithinLimit decides from the
 * cached count and last-seen time whether storing may go on. The ad row is then written, and only
 * on a fresh insert does updateAggregate raise the count and move previous-seen into last-seen.
 * loadAds, deleteAds and deleteExpired work on rows from other sessions.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton that stores abnormal ads and keeps one aggregate row per creative, unit, type, format
 * and format class. The maps are plain HashMaps, guarded by the instance lock held in storeAd.
 */
public class AbNormalAdStore {

    /**
     * Row cap for loadAds; a result of exactly this many rows is reported as possibly incomplete.
     */
    public final int maxAds = 1000;
    /**
     * Keyed by aggregate guid, not impression id; holds the aggregate last read or written, and
     * updateAggregate and resetAggregate keep it in step with the table.
     */
    public final Map<String, AggAbNormalAd> adsByImpId = new HashMap<>();
    /**
     * Several impression ids with the same five key columns share one guid; the table is read only
     * the first time an impression id is seen.
     */
    public final Map<String, String> guidByImpId = new HashMap<>();
    public final AggregateColumns aggregateMapper = new AggregateColumns();
    public final AbNormalAdMapper dbConverter = new AbNormalAdMapper();

    public static volatile AbNormalAdStore instance;
    /**
     * Double-checked lazy creation; the volatile field lets threads that skip the lock see a fully
     * built instance.
     */
    public static AbNormalAdStore getInstance() {
        if (instance == null) {
            synchronized (AbNormalAdStore.class) {
                if (instance == null) {
                    instance = new AbNormalAdStore();
                }
            }
        }
        return instance;
    }

    public AbNormalAdStore() {}
    /**
     * Rejects ads with display time -1 or an empty creative or impression id, and stops when the
     * group is over its limit. The group's last-seen and count are copied onto the ad before it is
     * written, so the stored row carries the values from before this ad. Synchronized so two
     * storeAd calls cannot interleave their map updates or the read-then-write on an aggregate.
     */
    public synchronized void storeAd(AbNormalAd ad) {

        if (ad.getDisplay_time() == -1 || TextUtils.isEmpty(ad.getCreative_id()) || TextUtils.isEmpty(ad.getImp_id())) {
            Logger.warn("Cannot store AbNormalAd when display time -1, or missing CreativeId, or missing impression uuid", true);
            return;
        }

        if (!registerAggregate(ad)) {
            Logger.warn("Number of Ads with this creativeId exceeded the limit - do not store", true);
            return;
        }
        // registerAggregate returned true only if the cached aggregate for this guid exists, so
        // the gets below find it.
        String guid = guidByImpId.get(ad.getImp_id());

        ad.setLast_seen(adsByImpId.get(guid).getLastSeen());
        ad.setNumber_of_seen(adsByImpId.get(guid).getNumberOfAds());
        DbQuery query = new DbQuery(
                "abnormal_table",
                new String[]{"dt"},
                new String[]{String.valueOf(ad.getDisplay_time())},
                aggregateMapper.toContentValues(ad));
        // updateAggregate acts only on INSERTED, so a write that inserts no new row leaves the
        // count unchanged.
        updateAggregate(ad, LocalStorage.getConfig().insertOrUpdate(query));
    }

    /**
     * Reads the first row by _id that matches creative, unit, type, format and format class, or
     * inserts a new one with a random guid. The limit check runs on every call, even for
     * impression ids already cached.
     */
    public final boolean registerAggregate(AbNormalAd ad) {
        String impId = ad.getImp_id();
        if (!guidByImpId.containsKey(impId)) {

            DbQuery query = new DbQuery(
                    "abnormal_agg_table",
                    new String[]{
                            "cid",
                            "uid",
                            "adt",
                            "adf",
                            "adfc"
                    },
                    new String[]{
                            ad.getCreative_id(),
                            ad.getUnit_id(),
                            String.valueOf(ad.getAd_type()),
                            String.valueOf(ad.getAd_format()),
                            String.valueOf(ad.getAd_format_class())
                    }, DbQuery.Operator.EQUAL, DbQuery.SortOrder.ASCENDING, "_id", 1
            );

            AggAbNormalAd aggregate = (AggAbNormalAd) LocalStorage.getConfig().read(query, dbConverter);

            if (aggregate == null) {
                aggregate = new AggAbNormalAd();
                aggregate.setGUuid(UUID.randomUUID().toString());
                aggregate.setCid(ad.getCreative_id());
                aggregate.setUid(ad.getUnit_id());
                aggregate.setAdt(ad.getAd_type());
                aggregate.setAdf(ad.getAd_format());
                aggregate.setAdfc(ad.getAd_format_class());
                // Starting at -1 makes the first inserted ad bring the count to 0 and the second
                // to 1.
                aggregate.setNumberOfAds(-1);
                aggregate.setPreviousSeen(ad.getDisplay_time());
                // The same match query is reused for the insert, now carrying the new aggregate's
                // values.
                query.setValues(dbConverter.toContentValues(aggregate));
                LocalStorage.getConfig().insertOrUpdate(query);
            }
            adsByImpId.put(aggregate.getGUuid(), aggregate);
            guidByImpId.put(impId, aggregate.getGUuid());
        }
        return isWithinLimit(guidByImpId.get(impId));
    }


    /**
     * Returns ads not belonging to the current session, oldest display time first, joined with their
     * aggregate count and last seen; the Boolean is true when the row limit was hit.
     */
    public Pair<Boolean, List<AbNormalAd>> loadAds() {

        StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("SELECT").append(" ")
                .append("ad._id,").append(" ")
                .append("ad.puuid,").append(" ")
                .append("ad.iuuid,").append(" ")
                .append("ad.cid,").append(" ")
                .append("ad.uid,").append(" ")
                .append("").append(" ")
                .append("ad.adt,").append(" ")
                .append("ad.adf,").append(" ")
                .append("ad.adfc,").append(" ")
                .append("ad.ab,").append(" ")
                .append("ad.anv,").append(" ")
                .append("").append(" ")
                .append("ad.clicked,").append(" ")
                .append("ad.closed,").append(" ")
                .append("ad.killed,").append(" ")
                .append("ad.blocked,").append(" ")
                .append("ad.blocked_triggers,").append(" ")
                .append("").append(" ")
                .append("ad.clicks,").append(" ")
                .append("ad.duration,").append(" ")
                .append("ad.dt,").append(" ")
                .append("ad.et,").append(" ")
                .append("ad.rt,").append(" ")
                .append("").append(" ")
                .append("ad.bt,")
                .append("agg.ads,").append(" ")
                .append("agg.last_seen").append(" ")
                .append("FROM").append(" ")
                .append("abnormal_table").append(" ad").append(" ")
                .append("INNER JOIN").append(" ")
                .append("abnormal_agg_table").append(" agg ON").append(" ")
                .append("ad.cid = agg.cid").append(" ")
                .append("AND ad.adf = agg.adf").append(" ")
                .append("AND ad.adfc = agg.adfc").append(" ")
                .append("AND ad.uid = agg.uid").append(" ")
                .append("WHERE ad.puuid !=?").append(" ")
                .append("ORDER BY ad.dt ASC").append(" ")
                .append("LIMIT ").append(maxAds);

        // The single placeholder, puuid !=?, gets the current session UUID, so ads from this
        // session are left out.
        DbQuery query = new DbQuery(queryBuilder, new String[]{GlobalParamsConfig.sessionUuid.toString()});

        List<AbNormalAd> parsedList = LocalStorage.getConfig().readList(query, aggregateMapper);

        // E.g. with maxAds 1000, 1000 rows gives true and 999 gives false.
        return new Pair<>(parsedList.size() == maxAds, parsedList);
    }

    /**
     * Deletes by display time, using the first and last ad of the list; for a list from loadAds,
     * which orders by dt ascending, these are its lowest and highest times. Null or empty input
     * does nothing.
     */
    public void deleteAds(List<AbNormalAd> adsToDelete) {

        if (adsToDelete == null || adsToDelete.isEmpty()) {
            return;
        }

        long startDisplayTime = adsToDelete.get(0).getDisplay_time();
        long endDisplayTime = adsToDelete.get(adsToDelete.size()-1).getDisplay_time();

        DbQuery query = new DbQuery(
                "abnormal_table",
                new String[]{"dt", "dt"},
                new String[]{Long.toString(startDisplayTime), Long.toString(endDisplayTime)});
        LocalStorage.getConfig().delete(query);
    }

    /**
     * Zeroes the count in the row matched by guuid and in the cache; last-seen and previous-seen
     * stay as they are, so the next insert brings the count to 1.
     */
    public final void resetAggregate(String aggregateId) {
        ContentValues newValue = new ContentValues();
        newValue.put("ads", 0);
        DbQuery query = new DbQuery("abnormal_agg_table",
                new String[]{"guuid"},
                new String[]{aggregateId}, newValue);
        LocalStorage.getConfig().update(query);
        adsByImpId.get(aggregateId).setNumberOfAds(0);
    }

    /**
     * Marks at most one row, the one with the highest dt, as killed with the given reset time: the
     * row must have no end time, not be blocked, have rt of -1, and belong to another session.
     */
    public void deleteExpired(long screenStartDisplay) {
        StringBuilder selection = new StringBuilder().append("et").append(" =? AND ").append("blocked").append(" =? AND ")
                .append("rt").append(" =? AND ").append("puuid").append(" !=?");

        ContentValues values = new ContentValues();
        values.put("rt", screenStartDisplay);
        values.put("killed", true);


        // Arguments follow the placeholders in order: et = -1, blocked = 0, rt = -1, and puuid
        // other than the current session.
        DbQuery updateQuery = new DbQuery("abnormal_table",
                selection,
                new String[]{"-1", "0", "-1", GlobalParamsConfig.sessionUuid.toString()}, values, DbQuery.SortOrder.DESCENDING, "dt", 1);

        LocalStorage.getConfig().update(updateQuery);
    }

    /**
     * An unknown guid gives false. A count below getMaxDays() gives true. Otherwise storing
     * resumes only once more than getCacheTimeMillis() has passed since last-seen, and the count
     * is reset first. E.g. with a maximum of 5, a count of 5 and last-seen 2 h ago against a 1 h
     * window, the group is reset and true is returned.
     */
    public final boolean isWithinLimit(String guid) {

        AggAbNormalAd aggregate = adsByImpId.get(guid);

        if (aggregate == null) {
            return false;
        }

        if (aggregate.getNumberOfAds() < AdNetworkManager.getInstance().getMaxDays()) {
            return true;
        } else {
            long diffFromPrevious = System.currentTimeMillis() - aggregate.getLastSeen();
            boolean needToCache = diffFromPrevious > AdNetworkManager.getInstance().getCacheTimeMillis();

            if (needToCache) {
                resetAggregate(guid);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Builds a new aggregate rather than changing the cached one, writes it to the row matching
     * the five key columns, then replaces the cache entry. E.g. with cached count 1 and
     * previous-seen 100, an ad at 200 gives count 2, last-seen 100 and previous-seen 200.
     * Last-seen is only copied when the new count is above 0, so not for the first ad of a new
     * group.
     */
    public final void updateAggregate(AbNormalAd ad, InsertResult status) {

        if (status != InsertResult.INSERTED) {
            return;
        }

        String guid = guidByImpId.get(ad.getImp_id());

        int oldCount = adsByImpId.get(guid).getNumberOfAds();

        AggAbNormalAd aggregate = new AggAbNormalAd();
        aggregate.setGUuid(guid);
        aggregate.setCid(ad.getCreative_id());
        aggregate.setUid(ad.getUnit_id());
        aggregate.setAdt(ad.getAd_type());
        aggregate.setAdf(ad.getAd_format());
        aggregate.setAdfc(ad.getAd_format_class());
        aggregate.setNumberOfAds(oldCount + 1);
        if (aggregate.getNumberOfAds() > 0) {
            aggregate.setLastSeen(adsByImpId.get(guid).getPreviousSeen());
        }
        aggregate.setPreviousSeen(ad.getDisplay_time());

        DbQuery query = new DbQuery("abnormal_agg_table",
                new String[]{"cid", "uid", "adt", "adf", "adfc"},
                new String[]{ad.getCreative_id(), ad.getUnit_id(), String.valueOf(ad.getAd_type()), String.valueOf(ad.getAd_format()), String.valueOf(ad.getAd_format_class())},
                dbConverter.toContentValues(aggregate));

        LocalStorage.getConfig().update(query);
        adsByImpId.put(guid, aggregate);
    }
}
