/*
 * Opens a single app-wide SQLite database (file "maticoo_ad.db", schema version 1) and creates two
 * tables in it on first open: one keyed by campaign_id for ad campaign rows, and one keyed by
 * event_id for tracking events. getInstance lazily builds one shared helper from the application
 * context with double-checked locking on the volatile field, so all threads share it. Schema
 * failures are logged rather than thrown, and an upgrade only logs.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;

/**
 * SQLiteOpenHelper for Ad database
 *
 */

public final class AdDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Volatile so that a thread seeing it non-null in the unsynchronized check of getInstance also
     * sees a fully constructed helper.
     */
    public static volatile AdDatabaseHelper instance;

    public AdDatabaseHelper(final Context context) {
        super(context, "maticoo_ad.db", null, 1);
    }

    /**
     * Returns null if no instance exists yet and context is null; once one is created, later calls
     * ignore the context argument.
     */
    public static AdDatabaseHelper getInstance(final Context context) {
        if (instance == null) {
            synchronized (AdDatabaseHelper.class) {
                if (instance == null && context != null) {
                    // The application context keeps the helper from holding on to an Activity for
                    // the life of the process.
                    instance = new AdDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        try {
            // A closed or read-only database can't take CREATE TABLE, so the method quits quietly;
            // an exception from these checks also aborts.
            if (db==null||!db.isOpen()||db.isReadOnly()){
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            StringBuilder sb1 = new StringBuilder();
            // IF NOT EXISTS lets this run again against an existing file without failing.
            sb1.append("CREATE TABLE IF NOT EXISTS ");
            sb1.append("zm_campaign");
            sb1.append(" (");
            sb1.append("campaign_id TEXT PRIMARY KEY,");
            sb1.append("unit_id TEXT NOT NULL,");
            sb1.append("ad_type TEXT NOT NULL,");
            sb1.append("ad_group_id TEXT NOT NULL,");
            sb1.append("bundle TEXT NOT NULL,");
            sb1.append("campaign_status INTEGER DEFAULT 0,");
            sb1.append("extend_type INTEGER DEFAULT 0,");
            sb1.append(("create_time INTEGER,"));
            sb1.append("expire INTEGER,");
            sb1.append("price REAL,");
            sb1.append("campaign_data TEXT,");
            sb1.append("is_hb INTEGER DEFAULT 0");
            sb1.append(")");
            db.execSQL(sb1.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("CREATE TABLE IF NOT EXISTS ");
            sb2.append("zm_track");
            sb2.append(" (");
            sb2.append("event_id TEXT PRIMARY KEY,");
            sb2.append("track_event_type INTEGER DEFAULT 0,");
            sb2.append("event_name TEXT NOT NULL DEFAULT '',");
            sb2.append("session_id TEXT NOT NULL DEFAULT '',");
            sb2.append("event_status INTEGER ,");
            sb2.append(("event_priority INTEGER,"));
            sb2.append("event_storage_time INTEGER,");
            sb2.append("event_data TEXT NOT NULL,");
            sb2.append("is_hb INTEGER DEFAULT 0");
            sb2.append(")");
            // Both statements share one try block, so if the first one throws, the second table is
            // not created either.
            db.execSQL(sb2.toString());
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [MATDBHelper] onCreate Failed: ", e));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is altered on upgrade; with version 1 fixed in the constructor, this only runs
        // once that number is raised.
        DeveloperLog.LogD("MATDBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);

    }
}
