/*
 * Wraps one SQLite database for the ad SDK. On first open it builds every table listed by
 * DbSchema, and any upgrade from an older version drops and rebuilds them. The query, upsert,
 * update and delete helpers then run DbQuery objects against it. Each helper does its work inside
 * a synchronized block on the shared dbLock, opens the database, and on its normal paths closes
 * the cursor and database before returning. Callers therefore receive plain values or lists, never
 * open cursors. Rows become objects through a caller-supplied CursorMapper. An SQLiteException is
 * caught and reported as null, an empty list, ERROR or -1.
 */
package p.haeg.adnetwork;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AdDatabaseHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "ah_db";
    /**
     * Raising this makes onUpgrade run on existing installs. That drops and recreates every table,
     * so stored rows are lost.
     */
    static final int DB_VERSION = 12;

    /**
     * Shared lock taken by onCreate, onUpgrade and every data method. Because it is public, other
     * code can serialize with the same lock.
     */
    public static final Object dbLock = new Object();
    public static AdDatabaseHelper instance;

    /**
     * Returns the shared helper, creating it on the first call with the given context.
     */
    public static AdDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (dbLock) {
                instance = new AdDatabaseHelper(context);
            }
        }
        return instance;
    }

    public AdDatabaseHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    public AdDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Name, factory and version are fixed; the passed values are ignored.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (dbLock) {
            createTables(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < DB_VERSION) {
            synchronized (dbLock) {
                dropTables(db);
                createTables(db);
            }
        }
    }

    public final void dropTables(SQLiteDatabase db) {
        // IF EXISTS lets this run on a database where some of the schema's tables were never
        // created.
        for (String key : DbSchema.getTableNames()) {
            String scriptSql = "DROP TABLE IF EXISTS " + key;
            db.execSQL(scriptSql);
        }
    }

    public final void createTables(SQLiteDatabase db) {
        // SQLite enables foreign-key enforcement per connection and leaves it off by default, so
        // it is switched on before the schema is built. Read-only handles skip it.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
        List<String> statements = DbSchema.getCreateStatements();
        // All create statements run in one transaction, so the schema is committed as a whole.
        db.beginTransaction();
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Runs a table query built from the DbQuery's table, columns, selection, args and order, and
     * maps only the first row. It returns null for a null query, a null cursor, zero rows or an
     * SQLiteException. Otherwise it returns whatever the mapper returns, which may itself be null.
     */
    @Nullable
    public <E, T extends CursorMapper<E>> E queryFirst(DbQuery query, T mapper) {
        if (query == null) return null;
        try {
            synchronized (dbLock) {
                SQLiteDatabase readableDatabase = this.getReadableDatabase();
                // No limit is passed here, so the whole result is fetched even though only the
                // first row is read.
                Cursor cursor = readableDatabase.query(query.getTableName(), query.getColumns(), query.getSelection(),
                        query.getSelectionArgs(), null, null, query.getOrderBy());
                if (cursor == null) {
                    readableDatabase.close();
                    return null;
                }
                if (cursor.getCount() < 1) {
                    cursor.close();
                    readableDatabase.close();
                    return null;
                }

                cursor.moveToFirst();

                E e = mapper.parse(cursor);

                cursor.close();
                readableDatabase.close();
                return e;
            }
        } catch (SQLiteException e) {
            return null;
        }
    }


    /**
     * Unlike queryList, this treats the DbQuery's selection as a complete SQL statement and runs
     * it through rawQuery. Table, columns, order and limit are ignored, and the selection args
     * bind the statement's placeholders. The result is an empty list, not null, for a null query,
     * zero rows or an SQLiteException.
     */
    @NonNull
    public <E, T extends CursorMapper<E>> List<E> rawQueryList(DbQuery query, T mapper) {
        List<E> result = new ArrayList<>();
        if (query == null) return result;
        try {
            synchronized (dbLock) {
                SQLiteDatabase readableDatabase = this.getReadableDatabase();
                Cursor cursor = readableDatabase.rawQuery(query.getSelection(), query.getSelectionArgs());
                if (cursor == null) {
                    readableDatabase.close();
                    return result;
                }
                if (cursor.getCount() < 1) {
                    cursor.close();
                    readableDatabase.close();
                    return result;
                }

                addElementsToList(cursor, mapper, result);
                cursor.close();
                readableDatabase.close();
                return result;
            }
        } catch (SQLiteException e) {
            return result;
        }
    }


    /**
     * Same flow as queryFirst, but it honours the query's limit and maps every row. Rows the
     * mapper turns into null are dropped, so three rows with one rejected give a list of two.
     */
    @NonNull
    public <E, T extends CursorMapper<E>> List<E> queryList(DbQuery query, T mapper) {
        List<E> result = new ArrayList<>();
        if (query == null) return result;
        try {
            synchronized (dbLock) {
                SQLiteDatabase readableDatabase = this.getReadableDatabase();
                Cursor cursor = readableDatabase.query(query.getTableName(), query.getColumns(), query.getSelection(),
                        query.getSelectionArgs(), null, null, query.getOrderBy(), query.getLimit());
                if (cursor == null) {
                    readableDatabase.close();
                    return result;
                }
                if (cursor.getCount() < 1) {
                    cursor.close();
                    readableDatabase.close();
                    return result;
                }
                addElementsToList(cursor, mapper, result);
                cursor.close();
                readableDatabase.close();
                return result;
            }
        } catch (SQLiteException e) {
            return result;
        }
    }

    /**
     * Looks for rows matching the query's selection. If none match, it inserts the content values
     * and reports INSERTED; otherwise it updates all matching rows and reports UPDATED. The check
     * and the write share one dbLock section, so no other call on this helper runs between them.
     * ERROR comes back for a null query or an SQLiteException.
     */
    public DbWriteResult upsert(@NonNull DbQuery query) {
        DbWriteResult result = DbWriteResult.ERROR;
        if (query == null) return result;
        try {
            synchronized (dbLock) {
                SQLiteDatabase wdb = this.getWritableDatabase();
                Cursor cursor = wdb.query(query.getTableName(), query.getColumns(), query.getSelection(),
                        query.getSelectionArgs(), null, null, null);
                if (cursor == null || cursor.getCount() < 1) {
                    wdb.insert(query.getTableName(), null, query.getContentValues());
                    result = DbWriteResult.INSERTED;
                } else {
                    wdb.update(query.getTableName(), query.getContentValues(), query.getSelection(), query.getSelectionArgs());
                    result = DbWriteResult.UPDATED;
                }
                if (cursor != null) cursor.close();
                wdb.close();
                return result;
            }
        } catch (SQLiteException e) {
            return result;
        }
    }

    /**
     * Updates only when the pre-check query, which also applies order and limit, finds at least
     * one row. The update itself uses just the selection and args, so it changes every matching
     * row, not only the limited set. It returns the count reported by update, or -1 when nothing
     * matched, the query is null or SQLite threw.
     */
    public long updateRows(DbQuery query) {
        long totalResult = -1;
        if (query == null) return totalResult;
        try {
            synchronized (dbLock) {
                SQLiteDatabase wdb = this.getWritableDatabase();

                Cursor cursor = wdb.query(query.getTableName(), query.getColumns(), query.getSelection(),
                        query.getSelectionArgs(), null, null, query.getOrderBy(), query.getLimit());
                if (cursor != null && cursor.getCount() > 0) {
                    totalResult = wdb.update(query.getTableName(), query.getContentValues(), query.getSelection(), query.getSelectionArgs());
                }

                if (cursor != null) cursor.close();
                wdb.close();
                return totalResult;
            }
        } catch (SQLiteException e) {
            return totalResult;
        }
    }

    /**
     * Deletes every row matching the selection once the pre-check finds any. Nothing is reported
     * back: a null query or an SQLiteException simply ends the call.
     */
    public void deleteRows(DbQuery query) {
        if (query == null) return;
        try {
            synchronized (dbLock) {
                SQLiteDatabase wdb = this.getWritableDatabase();

                Cursor cursor = wdb.query(query.getTableName(), query.getColumns(), query.getSelection(),
                        query.getSelectionArgs(), null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    wdb.delete(query.getTableName(), query.getSelection(), query.getSelectionArgs());
                }
                if (cursor != null) cursor.close();
                wdb.close();
            }
        } catch (SQLiteException e) {
            return;
        }
    }


    /**
     * Walks the cursor from its first row to past the last, appending each non-null mapped item.
     * The mapper must read only the current row and must not move the cursor, or rows are skipped.
     */
    private <E, T extends CursorMapper<E>> void addElementsToList(Cursor cursor, T mapper, List<E> result) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            E item = mapper.parse(cursor);
            if (item != null) {
                result.add(item);
            }
            cursor.moveToNext();
        }
    }
}
