/*
 * Maps aggregated abnormal-ad records between a database cursor and ContentValues. parse reads the
 * current cursor row by column position, and toContentValues writes the same nine fields under
 * named columns.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.features.abnormalads.AggAbNormalAd;

public class AbNormalAdDao extends CursorMapper<AggAbNormalAd> {

    @Override
    public @Nullable AggAbNormalAd parse(Cursor cursor) {
        // A null or empty cursor yields null. Otherwise the row at the cursor's current position
        // is read, so the caller must already have moved the cursor onto a row.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }

        // Column 0 is not read; the nine fields come from columns 1 through 9 in this fixed order,
        // so a change to the table's column order breaks parsing.
        int i = 1;

        AggAbNormalAd ad = new AggAbNormalAd();
        ad.setGUuid(cursor.getString(i++));
        ad.setCid(cursor.getString(i++));
        ad.setUid(cursor.getString(i++));
        ad.setAdt(cursor.getInt(i++));
        ad.setAdf(cursor.getInt(i++));
        ad.setAdfc(cursor.getInt(i++));
        ad.setNumberOfAds(cursor.getInt(i++));
        ad.setPreviousSeen(cursor.getLong(i++));
        ad.setLastSeen(cursor.getLong(i));
        return ad;
    }

    @NonNull
    public ContentValues toContentValues(AggAbNormalAd ad) {
        ContentValues values = new ContentValues();
        // A null ad gives empty values rather than null, which keeps the NonNull return.
        if (ad == null) {
            return values;
        }
        values.put("guuid", ad.getGUuid());
        values.put("cid", ad.getCid());
        values.put("uid", ad.getUid());
        values.put("adt", ad.getAdt());
        values.put("adf", ad.getAdf());
        values.put("adfc", ad.getAdfc());
        values.put("ads", ad.getNumberOfAds());
        values.put("prev_seen", ad.getPreviousSeen());
        values.put("last_seen", ad.getLastSeen());
        return values;
    }
}
