/*
 * Converts between database rows and LevelPlayMissedAdData. parse fills an object from the
 * cursor's current row by position, and toDbValues builds the named columns for a write. The list
 * of instance names crosses between them as JSON text through the shared gson field.
 */
package com.mibefen.sdk.storage.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import p.haeg.adnetwork.CursorMapper;
import p.haeg.adnetwork.LevelPlayMissedAdData;

/**
 * Maps between LevelPlayMissedAdData and rows of levelplay_table. Column positions read here follow
 * the table's column order; index 0 is the row id.
 */
public class DataConvertorLevelPlayMissedAd extends CursorMapper<LevelPlayMissedAdData> {

    public final Gson gson = new GsonBuilder().create();

    @Nullable
    @Override
    public LevelPlayMissedAdData parse(Cursor cursor) {
        // A null or empty cursor gives null. Otherwise the caller must already have moved the
        // cursor onto a row.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }
        LevelPlayMissedAdData data = new LevelPlayMissedAdData();
        // Positions 1 to 7 read the same fields that toDbValues writes, in the same sequence.
        // Reordering the table's columns breaks these reads.
        data.setAdFormat(cursor.getInt(1));
        data.setTotalLoadedAdCounter(cursor.getInt(2));
        data.setMissedAdCounter(cursor.getInt(3));
        data.setInitialDataCollectionTime(cursor.getLong(4));
        data.setTimeOfDataCollection(cursor.getLong(5));
        try {
            // The instance names are kept as a JSON array of strings.
            Type listType = new TypeToken<ArrayList<String>>() {}.getType();
            // A NULL column makes fromJson return null, so the setter is skipped. Malformed text
            // throws, and the catch below absorbs it.
            List<String> names = gson.fromJson(cursor.getString(6), listType);
            if (names != null) data.setMissedAdInstanceNameList(names);
        } catch (Exception e) {
            // no json - the list stays empty
        }
        // A NULL column becomes "", so this path never stores null as the last synced data.
        data.setLastSyncedData(cursor.getString(7) != null ? cursor.getString(7) : "");
        return data;
    }

    @NonNull
    public ContentValues toDbValues(LevelPlayMissedAdData item) {
        ContentValues values = new ContentValues();
        if (item != null) {
            values.put("ad_format", item.getAdFormat());
            values.put("total_ads", item.getTotalLoadedAdCounter());
            values.put("missed_ads", item.getMissedAdCounter());
            values.put("initial_time", item.getInitialDataCollectionTime());
            values.put("collection_time", item.getTimeOfDataCollection());
            // A null list is written as the text "null". That text parses back to null, so parse
            // leaves the setter unused.
            values.put("instance_name", gson.toJson(item.getMissedAdInstanceNameList()));
            values.put("last_synced_data", item.getLastSyncedData());
        }
        return values;
    }
}
