/*
 * Converts abnormal-ad records between database rows and AbNormalAd objects, sharing one Gson for
 * the blocked-trigger set, which is stored as a JSON string. mapCursor reads columns by position
 * while toContentValues writes them by name, so the two must describe the same column layout.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.database.Cursor;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

public class AggregateColumns extends CursorMapper<AbNormalAd> {

    public final Gson gson;

    public AggregateColumns() {
         gson = new GsonBuilder().create();
    }

    @Override
    public AbNormalAd mapCursor(Cursor from) {

        if (from == null || from.getCount() < 1) return null;

        AbNormalAd to = new AbNormalAd();

        // Index 0 is never read. Flags count as true only when stored as exactly 1, so a stored 2
        // reads as false.
        to.setPimp_id(from.getString(1));
        to.setImp_id(from.getString(2));
        to.setCreative_id(from.getString(3));
        to.setUnit_id(from.getString(4));
        to.setAd_type(from.getInt(5));
        to.setAd_format(from.getInt(6));
        to.setAd_format_class(from.getInt(7));
        to.setAd_network(from.getInt(8));
        to.setAd_network_ver(from.getString(9));
        to.setClicked(from.getInt(10) == 1);
        to.setClosed(from.getInt(11) == 1);
        to.setKilled(from.getInt(12) == 1);
        to.setBlocked(from.getInt(13) == 1);
        // Index 14 holds the JSON trigger set and is parsed last, below.
        to.setClicks(from.getInt(15));
        to.setVideo_duration(from.getLong(16));
        to.setDisplay_time(from.getLong(17));
        to.setEnd_time(from.getLong(18));
        to.setReturn_time(from.getLong(19));
        to.setBlock_time(from.getLong(20));
        // These two columns are read in their own try so a row lacking them still maps, with both
        // fields left unset.
        try {
            to.setNumber_of_seen(from.getInt(21));
            to.setLast_seen(from.getLong(22));
        } catch (Exception ignore) { }
        // The TypeToken keeps Set<Integer> at runtime, so Gson turns a stored [2,5] into the set
        // {2, 5} rather than a raw collection.
        Type type = new TypeToken<Set<Integer>>() {}.getType();
        to.setBlocked_triggers(gson.fromJson(from.getString(14), type));

        return to;
    }

    /**
     * A null ad gives an empty ContentValues, never null. If Gson cannot serialize the trigger
     * set, that column is left out and the other values are still returned.
     */
    public ContentValues toContentValues(AbNormalAd abNormalAd) {
        ContentValues values = new ContentValues();
        if (abNormalAd == null) return values;

        values.put("puuid", abNormalAd.getPimp_id());
        values.put("iuuid", abNormalAd.getImp_id());
        values.put("cid", abNormalAd.getCreative_id());
        values.put("uid", abNormalAd.getUnit_id());
        values.put("adt", abNormalAd.getAd_type());
        values.put("adf", abNormalAd.getAd_format());
        values.put("adfc", abNormalAd.getAd_format_class());
        values.put("ab", abNormalAd.getAd_network());
        values.put("anv", abNormalAd.getAd_network_ver());
        values.put("clicked", abNormalAd.getClicked());
        values.put("closed", abNormalAd.getClosed());
        values.put("killed", abNormalAd.getKilled());
        values.put("blocked", abNormalAd.getBlocked());
        values.put("clicks", abNormalAd.getClicks());
        values.put("duration", abNormalAd.getVideo_duration());
        values.put("dt", abNormalAd.getDisplay_time());
        values.put("et", abNormalAd.getEnd_time());
        values.put("rt", abNormalAd.getReturn_time());
        values.put("bt", abNormalAd.getBlock_time());
        try {
            values.put("blocked_triggers", gson.toJson(abNormalAd.getBlocked_triggers()));
        } catch (JsonIOException ignore) {
            Logger.ignoreException(ignore);
        }
        return values;
    }
}
