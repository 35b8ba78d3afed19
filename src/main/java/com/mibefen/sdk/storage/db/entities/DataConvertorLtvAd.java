/*
 * Maps LtvAd records to and from database rows. parse reads the cursor's current row by fixed
 * column positions into a new LtvAd. toContentValues writes the same fields under short column
 * keys. The blocked trigger set is stored as a JSON string, written and read with the shared Gson
 * instance. parse depends on the table's column order and toContentValues on its column names, so
 * both must agree with the table layout.
 */
package com.mibefen.sdk.storage.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.features.ltv.LtvAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

import p.haeg.adnetwork.CursorMapper;
import p.haeg.adnetwork.ErrorLogger;

public class DataConvertorLtvAd extends CursorMapper<LtvAd> {

    public final Gson gson = new GsonBuilder().create();

    @Nullable
    @Override
    public LtvAd parse(Cursor cursor) {
        // A null or empty cursor gives null. Otherwise the method reads whatever row the cursor is
        // on, so the caller must first move it to a valid row.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        } else {
            LtvAd ltvAd = new LtvAd();
            // Index 0 is never read. Indexes 1 to 15 follow the same field order as the keys
            // written in toContentValues, for example 1 is "puuid" and 15 is "blocked_triggers".
            ltvAd.setPimp_id(cursor.getString(1));
            ltvAd.setImp_id(cursor.getString(2));
            ltvAd.setPadf(cursor.getInt(3));
            ltvAd.setCreative_id(cursor.getString(4));
            ltvAd.setMediation(cursor.getInt(5));
            ltvAd.setMediation_ver(cursor.getString(6));
            ltvAd.setAd_network(cursor.getInt(7));
            ltvAd.setAd_network_ver(cursor.getString(8));
            ltvAd.setAd_loaded_ts(cursor.getLong(9));
            ltvAd.setAd_display_ts(cursor.getLong(10));
            ltvAd.setAd_close_ts(cursor.getLong(11));
            ltvAd.setAd_clicks(cursor.getInt(12));
            ltvAd.setRevenue(cursor.getDouble(13));
            ltvAd.setPrecision(cursor.getString(14));
            try {
                // The TypeToken keeps the generic Set<Integer> type so that Gson builds a set of
                // integers, for example "[1,3]" becomes {1, 3}.
                Type setType = new TypeToken<Set<Integer>>() {}.getType();
                // If this string cannot be parsed, the exception is swallowed and the LtvAd is
                // still returned with every other column filled in.
                ltvAd.setBlocked_triggers(gson.fromJson(cursor.getString(15), setType));
            } catch (Exception e) {
                // no json - do not parse
            }
            return ltvAd;
        }
    }

    @NonNull
    public ContentValues toContentValues(LtvAd item) {
        ContentValues values = new ContentValues();

        // A null item gives an empty ContentValues, not null.
        if (item != null) {
            values.put("puuid", item.getPimp_id());
            values.put("iuuid", item.getImp_id());
            values.put("padf", item.getPadf());
            values.put("cid", item.getCreative_id());
            values.put("me", item.getMediation());
            values.put("me_ver", item.getMediation_ver());
            values.put("an", item.getAd_network());
            values.put("an_ver", item.getAd_network_ver());
            values.put("lt", item.getAd_loaded_ts());
            values.put("dt", item.getAd_display_ts());
            values.put("ct", item.getAd_close_ts());
            values.put("clicks", item.getAd_clicks());
            values.put("rev", item.getRevenue());
            values.put("pr", item.getPrecision());
            try {
                // A JsonIOException is logged and only the "blocked_triggers" key is left out, so
                // the row's other columns are still written.
                values.put("blocked_triggers", gson.toJson(item.getBlocked_triggers()));
            } catch (JsonIOException e) {
                ErrorLogger.log(e);
            }
        }

        return values;
    }
}
