package com.valretix.interstitialaggregationad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database access through one operation thread. insert, update, delete and execSQL are queued
 * and return at once; getDatabase, query and insertAndWait return when done.
 */
public interface DatabaseHandler {

    SQLiteDatabase getDatabase();

    void execSQL(String sql, Object[] bindArgs);

    Cursor query(String sql, String[] selectionArgs);

    void insert(String table, ContentValues values);

    void insertAndWait(String table, ContentValues values);

    void update(String table, ContentValues values, String whereClause, String[] whereArgs);

    void delete(String table, String whereClause, String[] whereArgs);
}
