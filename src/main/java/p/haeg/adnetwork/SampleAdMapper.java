/*
 * Maps SampleAd records to and from database rows. parse reads cursor columns 1 to 6 of the
 * current row into a SampleAd. toContentValues writes the same six fields under the column names
 * cid, adnid, adf, adfp, adfc and sample_time.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.features.samplead.SampleAd;

public class SampleAdMapper extends CursorMapper<SampleAd> {
    @Nullable
    @Override
    public SampleAd parse(Cursor cursor) {
        // A null or empty cursor gives null. Otherwise the cursor's current row is read, so the
        // caller must already have moved it onto a row; column 0 is not read.
        if (cursor == null || cursor.getCount() < 1) return null;
        SampleAd ad = new SampleAd();

        ad.setCreativeId(cursor.getString(1));
        ad.setAdNetwork(cursor.getInt(2));
        ad.setAdFormat(cursor.getInt(3));
        ad.setPresentationAdFormat(cursor.getInt(4));
        ad.setAdFormatClass(cursor.getInt(5));
        ad.setSampleTimestamp(cursor.getLong(6));

        return ad;
    }

    @NonNull
    public ContentValues toContentValues(SampleAd ad) {
        ContentValues values = new ContentValues();

        // A null ad gives empty ContentValues rather than null.
        if (ad == null) return values;
        values.put("cid", ad.getCreativeId());
        values.put("adnid", ad.getAdNetwork());
        values.put("adf", ad.getAdFormat());
        values.put("adfp", ad.getPresentationAdFormat());
        values.put("adfc", ad.getAdFormatClass());
        values.put("sample_time", ad.getSampleTimestamp());

        return values;
    }
}
