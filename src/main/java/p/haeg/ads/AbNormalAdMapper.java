/*
 * Converts abnormal-ad aggregate records between database rows and model objects. mapCursor reads
 * cursor columns 1 through 9 into an AggAbNormalAd, and toContentValues writes the same nine
 * fields under named keys for insert or update.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.database.Cursor;

import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

public class AbNormalAdMapper extends CursorMapper<AggAbNormalAd> {

    @Override
    public AggAbNormalAd mapCursor(Cursor cursor) {
        // Reads the cursor's current row without moving the cursor, so the caller must position it
        // first. A null or empty cursor yields null, and column 0 is never read.
        if (cursor == null || cursor.getCount() < 1) return null;
        AggAbNormalAd abNormalAd = new AggAbNormalAd();
        abNormalAd.setGUuid(cursor.getString(1));
        abNormalAd.setCid(cursor.getString(2));
        abNormalAd.setUid(cursor.getString(3));
        abNormalAd.setAdt(cursor.getInt(4));
        abNormalAd.setAdf(cursor.getInt(5));
        abNormalAd.setAdfc(cursor.getInt(6));
        abNormalAd.setNumberOfAds(cursor.getInt(7));
        abNormalAd.setPreviousSeen(cursor.getLong(8));
        abNormalAd.setLastSeen(cursor.getLong(9));
        return abNormalAd;
    }

    @Override
    public ContentValues toContentValues(AggAbNormalAd aggAbNormalAd) {
        ContentValues values = new ContentValues();
        // A null record gives an empty ContentValues rather than null.
        if (aggAbNormalAd == null) return values;
        values.put("guuid", aggAbNormalAd.getGUuid());
        values.put("cid", aggAbNormalAd.getCid());
        values.put("uid", aggAbNormalAd.getUid());
        values.put("adt", aggAbNormalAd.getAdt());
        values.put("adf", aggAbNormalAd.getAdf());
        values.put("adfc", aggAbNormalAd.getAdfc());
        // The ad count, read from column 7 in mapCursor, is written under the key "ads".
        values.put("ads", aggAbNormalAd.getNumberOfAds());
        values.put("prev_seen", aggAbNormalAd.getPreviousSeen());
        values.put("last_seen", aggAbNormalAd.getLastSeen());
        return values;
    }

}
