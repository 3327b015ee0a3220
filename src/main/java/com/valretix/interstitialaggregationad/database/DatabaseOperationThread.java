/*
 * Serialises access to one SQLite database onto a single daemon thread fed by an unbounded queue.
 * Fire-and-forget writes enqueue Runnables. query and insertAndWait enqueue a FutureTask and block
 * the caller until the thread has run it. activeSelf must start the thread before any waiting
 * call, or that call never returns. getDatabase alone skips the queue and goes straight to the
 * helper on the caller's thread.
 */
package com.valretix.interstitialaggregationad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the operations on one database in order. Writes are queued; a query waits for the writes
 * queued before it, so it reads them.
 */
public class DatabaseOperationThread extends Thread implements DatabaseHandler {

    private static final String TAG = "ValretixAds_DatabaseOperationThread";

    private final DatabaseHelper mHelper;
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();

    public DatabaseOperationThread(DatabaseHelper helper) {
        super("ValretixAds_Database");
        mHelper = helper;
        // As a daemon, the queue thread does not keep the process alive.
        setDaemon(true);
    }

    public void activeSelf() {
        start();
    }

    @Override
    public void run() {
        // Loops until interrupted; an exception from one operation is logged, and the next queued
        // operation still runs.
        while (true) {
            try {
                // take blocks while the queue is empty.
                mQueue.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                Log.e(TAG, "database operation failed", e);
            }
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return mHelper.getDatabase();
    }

    @Override
    public void execSQL(final String sql, final Object[] bindArgs) {
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                // The one-argument execSQL is used for null arguments because the two-argument
                // form rejects a null array.
                if (bindArgs == null) {
                    getDatabase().execSQL(sql);
                } else {
                    getDatabase().execSQL(sql, bindArgs);
                }
            }
        });
    }

    @Override
    public Cursor query(final String sql, final String[] selectionArgs) {
        // Any SQL error reaches the caller as a RuntimeException through await.
        return await(new Callable<Cursor>() {
            @Override
            public Cursor call() {
                return getDatabase().rawQuery(sql, selectionArgs);
            }
        });
    }

    @Override
    public void insert(final String table, final ContentValues values) {
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                getDatabase().insert(table, null, values);
            }
        });
    }

    @Override
    public void insertAndWait(final String table, final ContentValues values) {
        // The row id is discarded; the call waits only so the row exists before the caller goes
        // on.
        await(new Callable<Long>() {
            @Override
            public Long call() {
                return getDatabase().insert(table, null, values);
            }
        });
    }

    @Override
    public void update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                getDatabase().update(table, values, whereClause, whereArgs);
            }
        });
    }

    @Override
    public void delete(final String table, final String whereClause, final String[] whereArgs) {
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                getDatabase().delete(table, whereClause, whereArgs);
            }
        });
    }

    /**
     * Queues the call and waits for its result; a failure comes back as an unchecked exception.
     */
    private <T> T await(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        // Queued behind every earlier write, so the result reflects all of them.
        mQueue.add(task);
        try {
            // get blocks until the operation thread has run the task; both a failure in the
            // callable and an interrupt of the waiting thread end up wrapped.
            return task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
