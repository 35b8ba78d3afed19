/*
 * Reads and writes tracking events in the zm_track table through the SDK's database helper. Insert
 * and delete catch and log every failure, so callers see no exception from them. Count lets
 * database errors through.
 */
package com.vallania.sdk.track.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallania.sdk.base.common.AdDatabaseHelper;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEvent;

/**
 * The zm_track table: tracking events kept until the server has them.
 */
public final class TrackDao {
    public final AdDatabaseHelper dbHelper;

    public TrackDao(Context context) {
        dbHelper = AdDatabaseHelper.getInstance(context);
    }

    public void init() {
        // Opens the writable database ahead of the first insert; the returned database is not
        // kept.
        dbHelper.getWritableDatabase();
    }

    public void insert(TrackEvent event) {
        try {
            ContentValues values = new ContentValues();
            values.put("event_id", event.eventId);
            // A null type, name or session id is stored as 0, "" and "". The type is stored by
            // enum position, so reordering TrackEventType changes what stored rows mean.
            values.put("track_event_type", event.trackEventType == null ? 0 : event.trackEventType.ordinal());
            values.put("event_name", event.eventName == null ? "" : event.eventName);
            values.put("session_id", event.sessionId == null ? "" : event.sessionId);
            values.put("event_status", event.eventStatus);
            values.put("event_priority", event.eventPriority);
            values.put("event_storage_time", event.eventStorageTime);
            values.put("event_data", String.valueOf(event.eventData));
            values.put("is_hb", event.isHb);
            // On a constraint conflict the old row is replaced, rather than the insert failing.
            dbHelper.getWritableDatabase().insertWithOnConflict("zm_track", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackDao insert failed", e);
        }
    }

    public void delete(String eventId) {
        try {
            dbHelper.getWritableDatabase().delete("zm_track", "event_id = ?", new String[]{eventId});
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackDao delete failed", e);
        }
    }

    public int count() {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM zm_track", null)) {
            // The cursor closes with the try block; a result with no rows gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
