package com.valretix.interstitialaggregationad.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens a database by its absolute path (there is no Context, so this is not a
 * SQLiteOpenHelper). The first open of a new file runs onCreate; a file of another version runs
 * onUpgrade; either way the version is then set.
 */
public abstract class DatabaseHelper {

    private final String mFullPath;
    private final SQLiteDatabase.CursorFactory mCursorFactory;
    private final int mVersion;
    private SQLiteDatabase mDatabase;

    public DatabaseHelper(String fullPath, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        mFullPath = fullPath;
        mCursorFactory = cursorFactory;
        mVersion = version;
    }

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Opens or creates the file on the calling thread.
     */
    synchronized SQLiteDatabase getDatabase() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mFullPath, mCursorFactory);
            int version = db.getVersion();
            if (version != mVersion) {
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, mVersion);
                }
                db.setVersion(mVersion);
            }
            mDatabase = db;
        }
        return mDatabase;
    }
}
