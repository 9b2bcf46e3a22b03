/*
 * SQLite helper for a single license table keyed by url, holding an activation time, an offline
 * path and a keyset id per row. getKeysetId looks up a keyset id by offline path, and
 * updateActivationTime writes a time once onto rows whose activation_time is still -1.
 */
package com.garlavo.media.control;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.TimeZone;

class LicenseDatabase extends SQLiteOpenHelper {

    private static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
    private static final String[] COLUMNS = {
            "url",
            "activation_time",
            "offline_path",
            "keyset_id"
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE license ("
                + "url TEXT PRIMARY KEY NOT NULL,"
                + "activation_time INTEGER,"
                + "offline_path TEXT,"
                + "keyset_id TEXT "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every stored license before recreating it, so
        // upgrades lose the stored data.
        db.execSQL("DROP TABLE IF EXISTS license");
        onCreate(db);
    }

    public String getKeysetId(String offlinePath) {
        String keysetId = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("license",
                new String[]{"keyset_id"},
                "offline_path=?",
                new String[]{offlinePath},
                null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Several rows can share one offline_path because only url is unique, so the last
                // row the query returns wins; no match leaves the result null.
                cursor.moveToLast();
                keysetId = cursor.getString(cursor.getColumnIndex("keyset_id"));
            }
            cursor.close();
        }
        return keysetId;
    }

    // only rows that were never activated (activation_time = -1) get the time
    public void updateActivationTime(String offlinePath, long time) {
        // Empty paths and negative times are ignored, while a time of zero is accepted.
        if (!TextUtils.isEmpty(offlinePath) && time >= 0) {
            SQLiteDatabase mDatabase = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("activation_time", time);
            mDatabase.updateWithOnConflict("license",
                    values,
                    "offline_path=? AND activation_time=-1",
                    new String[]{offlinePath},
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    protected LicenseDatabase() {
        // A null database name makes SQLiteOpenHelper open an in-memory database, so nothing
        // stored here outlives the process; 1 is the schema version.
        super(null, null, null, 1);
    }
}
