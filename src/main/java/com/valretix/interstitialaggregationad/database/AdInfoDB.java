/*
 * Stores cached ad configuration, per-block daily impression counts, app download records and
 * shortcut records in one SQLite database of eight tables. Constructing an AdInfoDB binds the
 * static databaseHandler to a DatabaseOperationThread kept per database path, then creates any
 * table still absent. Every static method works through that handler and does nothing, or returns
 * false or null, until a constructor has run. Most writes first query for an existing row by a key
 * column and then update or insert, since no table declares a unique key. Config lists are saved
 * as Gson JSON text, and the plain and native block configs share block_config_table.
 */
package com.valretix.interstitialaggregationad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretix.interstitialaggregationad.apk.download.DownloadUtils;
import com.valretix.interstitialaggregationad.bean.BlockConfigBean;
import com.valretix.interstitialaggregationad.bean.BlockNativeConfigBean;
import com.valretix.interstitialaggregationad.bean.GlobalConfigBean;
import com.valretix.interstitialaggregationad.bean.LifeCycleBean;
import com.valretix.interstitialaggregationad.bean.NativeGlobalConfigBean;
import com.valretix.interstitialaggregationad.bean.ShowLimitBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyInfoBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyNativeBean;
import com.valretix.interstitialaggregationad.utility.JsonKit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instance code opens the database and prepares its schema. All data reads and writes are static
 * methods that go through the handler the most recent constructor stored in databaseHandler, so
 * callers never need an instance once one has been built.
 */
public class AdInfoDB extends DatabaseHelper {

    private static final String TAG = "ValretixAds_AdInfoDB";
    /**
     * Path given to the constructor; getHandler uses it as the key under which this database's
     * operation thread is cached in sThread.
     */
    private String dbFullPath;
    /**
     * Static and overwritten by every constructor, so with several AdInfoDB instances all static
     * methods use the handler of the last one built. While it is null, each static method returns
     * early.
     */
    private static DatabaseHandler databaseHandler;
    /**
     * One DatabaseOperationThread per database path, shared by every instance opened on that path.
     * getHandler adds entries under the class lock, and nothing here removes them.
     */
    private static ConcurrentHashMap<String, DatabaseOperationThread> sThread = new ConcurrentHashMap<String, DatabaseOperationThread>();

    /**
     * Order matters: the handler is fetched and stored before checkTable runs, because checkTable
     * and tableExist skip all work while databaseHandler is null.
     */
    public AdInfoDB(String fullPath, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(fullPath, cursorFactory, version);

        dbFullPath = fullPath;

        databaseHandler = this.getHandler();
        databaseHandler.getDatabase();

        // Creates, one at a time, every table that sqlite_master does not list. This also covers
        // tables that onCreate skipped after an earlier statement in it failed.
        checkTable();
    }

    /**
     * Creates all eight tables inside a single try block. The first six statements lack IF NOT
     * EXISTS, so if one of those tables already exists its CREATE throws. The exception is printed
     * and every later CREATE in this method is skipped; checkTable can still create those tables
     * afterwards.
     */
    @Override
    protected void onCreate(SQLiteDatabase db) {
        StringBuilder create = new StringBuilder();
        try {
            create.append("CREATE TABLE ");
            create.append("ad_info_table");
            create.append(" (");
            // Every column here is VARCHAR or TEXT, so numeric values such as rate and showLimit
            // are held as text.
            create.append("blockId VARCHAR NOT NULL, ");
            create.append("blockIdName VARCHAR, ");
            create.append("rate VARCHAR, ");
            create.append("showLimit VARCHAR, ");
            create.append("configs TEXT, ");
            create.append("timeStamp VARCHAR)");
            db.execSQL(create.toString());

            // setLength(0) empties the shared builder. Without it the next CREATE would be
            // appended to the previous statement, and the combined SQL would fail.
            create.setLength(0);
            create.append("CREATE TABLE ");
            create.append("show_limit_table");
            create.append(" (");
            // The impression count and the date parts are all stored as text. insertShowLimitBean
            // and updateShowLimitBean parse them with Integer.valueOf when comparing or
            // incrementing.
            create.append("blockId VARCHAR NOT NULL, ");
            create.append("impression VARCHAR, ");
            create.append("year VARCHAR, ");
            create.append("month VARCHAR, ");
            create.append("day VARCHAR)");
            db.execSQL(create.toString());

            create.setLength(0);
            create.append("CREATE TABLE ");
            create.append("global_config_table");
            create.append(" (");
            // supportNetworkType is NOT NULL, so SQLite rejects an insert whose supportNetworkType
            // value is null.
            create.append("supportNetworkType VARCHAR NOT NULL, ");
            create.append("lifeCycle VARCHAR, ");
            create.append("timeStamp VARCHAR, ");
            create.append("appkey VARCHAR)");
            db.execSQL(create.toString());

            create.setLength(0);
            create.append("CREATE TABLE ");
            create.append("block_config_table");
            create.append(" (");
            // Rows are kept unique by blockId only through the exists checks, because nothing in
            // the schema stops two rows with the same blockId. Both insertOrUpdateBlockConfig and
            // insertOrUpdateBlockNativeConfig write to this table.
            create.append("blockId VARCHAR NOT NULL, ");
            create.append("blockIdName VARCHAR, ");
            create.append("rate VARCHAR, ");
            create.append("showLimit VARCHAR, ");
            create.append("configs TEXT, ");
            create.append("timeStamp VARCHAR)");
            db.execSQL(create.toString());

            create.setLength(0);
            create.append("CREATE TABLE ");
            create.append("native_global_config_table");
            create.append(" (");
            create.append("supportNetworkType VARCHAR NOT NULL, ");
            create.append("lifeCycle VARCHAR, ");
            create.append("timeStamp VARCHAR, ");
            create.append("appkey VARCHAR)");
            db.execSQL(create.toString());

            create.setLength(0);
            create.append("CREATE TABLE ");
            create.append("life_cycle_table");
            create.append(" (");
            // imageName is the lookup key for every life cycle method. timeStamp holds whatever
            // string the LifeCycleBean carried.
            create.append("imageName VARCHAR NOT NULL, ");
            create.append("timeStamp VARCHAR)");
            db.execSQL(create.toString());

            create.setLength(0);
            // Unlike the six tables above, download and shortcut_table use IF NOT EXISTS, so these
            // two statements do not throw when the table is already present.
            create.append("CREATE TABLE IF NOT EXISTS ");
            create.append("download");
            create.append("(");
            create.append("productId VARCHAR NOT NULL, ");
            create.append("jumpUrl VARCHAR, ");
            create.append("packagePath VARCHAR, ");
            create.append("packageName VARCHAR, ");
            create.append("productName VARCHAR, ");
            // updateDownloadLog never sets _size, so a freshly inserted row reads back -1 as
            // targetSize until the other updateDownloadLog overload writes a size. A new row's
            // _status is 1, both by default and because the insert sets it explicitly.
            create.append("_size INTEGER DEFAULT -1, ");
            create.append("_status INTEGER DEFAULT 1, ");
            create.append("timeStamp VARCHAR, ");
            create.append("adId VARCHAR, ");
            create.append("originalityId VARCHAR, ");
            create.append("adUnitId VARCHAR, ");
            create.append("iconUrl VARCHAR, ");
            create.append("downloadType VARCHAR, ");
            create.append("bidId VARCHAR, ");
            create.append("dspId VARCHAR, ");
            create.append("outBidId VARCHAR, ");
            // price and currency are the only numeric columns besides _size and _status;
            // readItemFromCursor reads them with getFloat and getInt.
            create.append("price FLOAT, ");
            create.append("currency INT");
            create.append(")");
            db.execSQL(create.toString());

            create.setLength(0);
            create.append("CREATE TABLE IF NOT EXISTS ");
            create.append("shortcut_table");
            create.append("(");
            // _id is filled in automatically on each insert. queryShortcutRecords does not read
            // it, so shortcut rows are deleted by name.
            create.append("_id INTEGER PRIMARY KEY autoincrement, ");
            create.append("type INTEGER DEFAULT 0, ");
            create.append("name TEXT,");
            create.append("url TEXT,");
            create.append("pkg TEXT,");
            create.append("icon TEXT,");
            create.append("extras TEXT");
            create.append(")");
            db.execSQL(create.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any difference between the two versions, upward or downward, drops all eight tables and
     * rebuilds them. Every stored config, impression count, download record and shortcut record is
     * lost.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            StringBuilder drop = new StringBuilder();
            try {
                drop.append("DROP TABLE IF EXISTS ");
                drop.append("ad_info_table");
                db.execSQL(drop.toString());

                drop.setLength(0);
                drop.append("DROP TABLE IF EXISTS ");
                drop.append("show_limit_table");
                db.execSQL(drop.toString());

                drop.setLength(0);
                drop.append("DROP TABLE IF EXISTS ");
                drop.append("global_config_table");
                db.execSQL(drop.toString());

                drop.setLength(0);
                drop.append("DROP TABLE IF EXISTS ");
                drop.append("block_config_table");
                db.execSQL(drop.toString());

                drop.setLength(0);
                drop.append("DROP TABLE IF EXISTS ");
                drop.append("native_global_config_table");
                db.execSQL(drop.toString());

                drop.setLength(0);
                drop.append("DROP TABLE IF EXISTS ");
                drop.append("life_cycle_table");
                db.execSQL(drop.toString());

                drop.setLength(0);
                drop.append("DROP TABLE IF EXISTS ");
                drop.append("download");
                db.execSQL(drop.toString());

                drop.setLength(0);
                drop.append("DROP TABLE IF EXISTS ");
                drop.append("shortcut_table");
                db.execSQL(drop.toString());

                // setVersion is inside the try, so it is skipped when any DROP above throws, along
                // with the DROPs that follow the failed one.
                db.setVersion(newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called outside the try, so the schema is rebuilt even after a failed DROP. A table
            // that survived that failure makes its CREATE in onCreate throw, which also skips
            // every CREATE after it in onCreate.
            onCreate(db);
        }
    }

    /**
     * Repeats the CREATE statements of onCreate, but runs each through the handler and only for a
     * table that tableExist reports absent. Each table has its own try, so one failure does not
     * stop the rest. If tableExist fails and returns false for a table that is present, the
     * matching CREATE throws and only a stack trace results. download and shortcut_table avoid
     * even that through IF NOT EXISTS.
     */
    private void checkTable() {
        if (databaseHandler != null) {
            if (!tableExist("ad_info_table")) {
                StringBuilder create = new StringBuilder();
                try {
                    create.append("CREATE TABLE ");
                    create.append("ad_info_table");
                    create.append(" (");
                    create.append("blockId VARCHAR NOT NULL, ");
                    create.append("blockIdName VARCHAR, ");
                    create.append("rate VARCHAR, ");
                    create.append("showLimit VARCHAR, ");
                    create.append("configs TEXT, ");
                    create.append("timeStamp VARCHAR)");
                    databaseHandler.execSQL(create.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("show_limit_table")) {
                StringBuilder create = new StringBuilder();
                try {
                    create.append("CREATE TABLE ");
                    create.append("show_limit_table");
                    create.append(" (");
                    create.append("blockId VARCHAR NOT NULL, ");
                    create.append("impression VARCHAR, ");
                    create.append("year VARCHAR, ");
                    create.append("month VARCHAR, ");
                    create.append("day VARCHAR)");
                    databaseHandler.execSQL(create.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (!tableExist("global_config_table")) {
                StringBuilder create = new StringBuilder();
                try {
                    create.append("CREATE TABLE ");
                    create.append("global_config_table");
                    create.append(" (");
                    create.append("supportNetworkType VARCHAR NOT NULL, ");
                    create.append("lifeCycle VARCHAR, ");
                    create.append("timeStamp VARCHAR, ");
                    create.append("appkey VARCHAR)");
                    databaseHandler.execSQL(create.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("block_config_table")) {
                StringBuilder create = new StringBuilder();
                try {
                    create.append("CREATE TABLE ");
                    create.append("block_config_table");
                    create.append(" (");
                    create.append("blockId VARCHAR NOT NULL, ");
                    create.append("blockIdName VARCHAR, ");
                    create.append("rate VARCHAR, ");
                    create.append("showLimit VARCHAR, ");
                    create.append("configs TEXT, ");
                    create.append("timeStamp VARCHAR)");
                    databaseHandler.execSQL(create.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("native_global_config_table")) {
                StringBuilder create = new StringBuilder();
                try {
                    create.append("CREATE TABLE ");
                    create.append("native_global_config_table");
                    create.append(" (");
                    create.append("supportNetworkType VARCHAR NOT NULL, ");
                    create.append("lifeCycle VARCHAR, ");
                    create.append("timeStamp VARCHAR, ");
                    create.append("appkey VARCHAR)");
                    databaseHandler.execSQL(create.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("life_cycle_table")) {
                StringBuilder create = new StringBuilder();
                try {
                    create.append("CREATE TABLE ");
                    create.append("life_cycle_table");
                    create.append(" (");
                    create.append("imageName VARCHAR NOT NULL, ");
                    create.append("timeStamp VARCHAR)");
                    databaseHandler.execSQL(create.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // tableExist is checked even though this statement carries IF NOT EXISTS, so the
            // CREATE is skipped entirely when the table is found.
            if (!tableExist("download")) {
                StringBuilder create = new StringBuilder();
                try {
                    create.append("CREATE TABLE IF NOT EXISTS ");
                    create.append("download");
                    create.append("(");
                    create.append("productId VARCHAR NOT NULL, ");
                    create.append("jumpUrl VARCHAR, ");
                    create.append("packagePath VARCHAR, ");
                    create.append("packageName VARCHAR, ");
                    create.append("productName VARCHAR, ");
                    create.append("_size INTEGER DEFAULT -1, ");
                    create.append("_status INTEGER DEFAULT 1, ");
                    create.append("timeStamp VARCHAR, ");
                    create.append("adId VARCHAR, ");
                    create.append("originalityId VARCHAR, ");
                    create.append("adUnitId VARCHAR, ");
                    create.append("iconUrl VARCHAR, ");
                    create.append("downloadType VARCHAR, ");
                    create.append("bidId VARCHAR, ");
                    create.append("dspId VARCHAR, ");
                    create.append("outBidId VARCHAR, ");
                    create.append("price FLOAT, ");
                    create.append("currency INT");
                    create.append(")");
                    databaseHandler.execSQL(create.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("shortcut_table")) {
                StringBuilder create = new StringBuilder();
                try {
                    create.append("CREATE TABLE IF NOT EXISTS ");
                    create.append("shortcut_table");
                    create.append("(");
                    create.append("_id INTEGER PRIMARY KEY autoincrement, ");
                    create.append("type INTEGER DEFAULT 0, ");
                    create.append("name TEXT,");
                    create.append("url TEXT,");
                    create.append("pkg TEXT,");
                    create.append("icon TEXT,");
                    create.append("extras TEXT");
                    create.append(")");
                    databaseHandler.execSQL(create.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断表是否存在
     */
    private boolean tableExist(String name) {
        // Counts sqlite_master rows of type 'table' with this name. The name is trimmed first, so
        // " download " is found as download. Returns false for a null handler or name and on any
        // query error, and checkTable then attempts the CREATE.
        boolean result = false;
        if (databaseHandler == null || name == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?";
            cursor = databaseHandler.query(sql, new String[]{name.trim()});
            // count(*) yields exactly one row, so a single moveToNext reaches it; a count of 0
            // leaves result false.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the operation thread for dbFullPath, creating it and calling activeSelf on first
     * use. The class-level lock keeps two constructors for the same path from creating two
     * threads. A later instance on that path receives the thread that was built with the first
     * instance as its argument.
     */
    public DatabaseHandler getHandler() {
        synchronized (AdInfoDB.class) {
            DatabaseOperationThread thread = sThread.get(dbFullPath);
            if (thread == null) {
                thread = new DatabaseOperationThread(this);
                // activeSelf runs once, before the thread is put into sThread, so any caller that
                // finds the thread in the map gets one on which it has already been called.
                thread.activeSelf();
                sThread.put(dbFullPath, thread);
            }
            return thread;
        }
    }

    /**
     * 插入或更新globalConfig
     * 如果存在对应的应用id，则更新db
     * 否则，插入db
     */
    public static void insertOrUpdateGlobalConfig(String appKey, GlobalConfigBean globalConfigBean) {

        // The lookup and the update use the appKey argument, but the stored appkey column comes
        // from globalConfigBean.appkey. The two must match for a later call to find the row and
        // update it instead of inserting another one. A null globalConfigBean throws
        // NullPointerException when its fields are read.
        if (databaseHandler != null) {

            ContentValues cv = new ContentValues();
            cv.put("supportNetworkType", globalConfigBean.supportNetworkType);
            cv.put("lifeCycle", globalConfigBean.lifeCycle);
            cv.put("timeStamp", globalConfigBean.timeStamp);
            cv.put("appkey", globalConfigBean.appkey);

            // Check, then write: update rewrites every row whose appkey equals appKey. Insert adds
            // a row only when none matched, or when the exists query failed and so returned false.
            if (queryGlobalConfigIsExist(appKey)) {
                databaseHandler.update("global_config_table", cv, "appkey = ?", new String[]{appKey});
            } else {
                databaseHandler.insert("global_config_table", cv);
            }
        }

    }

    /**
     * 查询应用id对应的globalConfig对象是否存在
     *
     * @return true 表示存在 false 表示不存在
     */
    public static boolean queryGlobalConfigIsExist(String appKey) {

        // SELECT * is used only to test for at least one row. The early return inside the try
        // still runs the finally block, so the cursor is closed on that path too. Query errors
        // yield false.
        boolean exist = false;
        if (databaseHandler != null) {

            Cursor cursor = null;

            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("global_config_table");
                query.append(" WHERE ");
                query.append("appkey");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{appKey});

                // The null check covers a handler that returns no cursor; that case also reports
                // false.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                        return exist;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return exist;
    }

    /**
     * 根据appkey从 global_config_table 中取出数据
     *
     * @return 查询到appkey对应的数据，则返回 globalConfigBean
     * 否则，返回 null
     */
    public static GlobalConfigBean queryGlobalConfig(String appKey) {
        // Returns null when no row matches or the query fails. If duplicate rows share the appkey,
        // only the first row the cursor returns is read.
        GlobalConfigBean globalConfigBean = null;
        if (databaseHandler != null) {

            Cursor cursor = null;

            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("global_config_table");
                query.append(" WHERE ");
                query.append("appkey");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{appKey});

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        globalConfigBean = new GlobalConfigBean();

                        // Columns are looked up by name, so the column order of the table does not
                        // matter here.
                        globalConfigBean.supportNetworkType = cursor.getString(cursor.getColumnIndex("supportNetworkType"));
                        globalConfigBean.lifeCycle = cursor.getString(cursor.getColumnIndex("lifeCycle"));
                        globalConfigBean.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                        globalConfigBean.appkey = cursor.getString(cursor.getColumnIndex("appkey"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return globalConfigBean;
    }

    /**
     * 插入或更新native全局配置传过来的globalConfig
     * 如果存在对应的应用id，则更新db
     * 否则，插入db
     */
    public static void insertOrUpdateNativeGlobalConfig(String ourAppkey, NativeGlobalConfigBean nativeGlobalConfigBean) {
        // Same check-then-write flow as insertOrUpdateGlobalConfig, on native_global_config_table.
        // ourAppkey selects the row while the stored appkey comes from the bean, and a null bean
        // throws when its fields are read.
        if (databaseHandler != null) {

            ContentValues cv = new ContentValues();
            cv.put("supportNetworkType", nativeGlobalConfigBean.supportNetworkType);
            cv.put("lifeCycle", nativeGlobalConfigBean.lifeCycle);
            cv.put("timeStamp", nativeGlobalConfigBean.timeStamp);
            cv.put("appkey", nativeGlobalConfigBean.appkey);

            if (queryNativeGlobalConfigIsExist(ourAppkey)) {
                databaseHandler.update("native_global_config_table", cv, "appkey = ?", new String[]{ourAppkey});
            } else {
                databaseHandler.insert("native_global_config_table", cv);
            }
        }
    }

    /**
     * 查询应用id对应的native globalConfig对象是否存在
     */
    public static boolean queryNativeGlobalConfigIsExist(String ourAppkey) {
        // Same test as queryGlobalConfigIsExist on the native table; false on no match, a null
        // handler or a query error.
        boolean exist = false;
        if (databaseHandler != null) {
            Cursor cursor = null;
            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("native_global_config_table");
                query.append(" WHERE ");
                query.append("appkey");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{ourAppkey});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                        return exist;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return exist;
    }

    /**
     * 根据ourAppkey从 native_global_config_table 中取出数据
     *
     * @return 查询到ourAppkey对应的数据，则返回 nativeGlobalConfigBean
     * 否则，返回 null
     */
    public static NativeGlobalConfigBean queryNativeGlobalConfig(String ourAppkey) {
        // Returns a new bean filled from the first matching row, or null when no row matches or
        // the query fails.
        NativeGlobalConfigBean nativeGlobalConfigBean = null;
        if (databaseHandler != null) {
            Cursor cursor = null;
            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("native_global_config_table");
                query.append(" WHERE ");
                query.append("appkey");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{ourAppkey});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        nativeGlobalConfigBean = new NativeGlobalConfigBean();
                        nativeGlobalConfigBean.supportNetworkType = cursor.getString(cursor.getColumnIndex("supportNetworkType"));
                        nativeGlobalConfigBean.lifeCycle = cursor.getString(cursor.getColumnIndex("lifeCycle"));
                        nativeGlobalConfigBean.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                        nativeGlobalConfigBean.appkey = cursor.getString(cursor.getColumnIndex("appkey"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return nativeGlobalConfigBean;
    }


    /**
     * 插入或更新blockConfig
     * 如果存在对应的blockId，则更新db
     * 否则，插入db
     */
    public static void insertOrUpdateBlockConfig(List<BlockConfigBean> blockConfigBeanList) {
        // The list and each element must be non-null: the loop calls size() and reads blockId from
        // every element. Each element costs one exists query and one write, in list order.
        if (databaseHandler != null) {

            for (int i = 0; i < blockConfigBeanList.size(); i++) {
                ContentValues cv = generateBlockConfigContentValues(blockConfigBeanList.get(i));

                // For an existing blockId every matching row is rewritten with the new values. A
                // null configs leaves that column as it was, because the ContentValues then has no
                // configs key.
                if (queryBlockConfigIsExist(blockConfigBeanList.get(i).blockId)) {
                    databaseHandler.update("block_config_table", cv, "blockId = ?", new String[]{blockConfigBeanList.get(i).blockId});
                } else {
                    databaseHandler.insert("block_config_table", cv);
                }
            }
        }
    }

    /**
     * 查询blockId对应的blockConfig对象是否存在
     *
     * @return true 表示存在 false 表示不存在
     */
    private static boolean queryBlockConfigIsExist(String ourBlockId) {

        boolean exist = false;
        if (databaseHandler != null) {

            Cursor cursor = null;

            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("block_config_table");
                query.append(" WHERE ");
                query.append("blockId");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{ourBlockId});

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                        return exist;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return exist;
    }

    /**
     * 从 block_config_table 表中取出所有数据
     */
    public static List<BlockConfigBean> queryBlockConfig() {
        // Returns null only when no handler is set; otherwise returns a list, which is empty when
        // the table is empty. An exception part way through leaves the rows parsed so far in the
        // returned list.
        List<BlockConfigBean> blockConfigBeanList = null;
        if (databaseHandler != null) {
            blockConfigBeanList = new ArrayList<>();
            Cursor cursor = null;

            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("block_config_table");
                // No WHERE and no ORDER BY: every row is read in SQLite's scan order, including
                // rows written by the native path.
                cursor = databaseHandler.query(query.toString(), null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            BlockConfigBean blockConfigBean = new BlockConfigBean();
                            blockConfigBean.blockId = cursor.getString(cursor.getColumnIndex("blockId"));
                            blockConfigBean.blockIdName = cursor.getString(cursor.getColumnIndex("blockIdName"));
                            blockConfigBean.rate = cursor.getString(cursor.getColumnIndex("rate"));
                            blockConfigBean.showLimit = cursor.getString(cursor.getColumnIndex("showLimit"));

                            // A new Gson is built for every row, with an exclusion strategy from
                            // JsonKit given the single key basePlatform. This matches the one
                            // generateBlockConfigContentValues uses when writing the configs.
                            String[] excludeKey = {"basePlatform"};
                            Gson gson = new GsonBuilder().setExclusionStrategies(new JsonKit(excludeKey)).create();
                            // Every row of the shared table is parsed as ThirdPartyInfoBean,
                            // including rows written by insertOrUpdateBlockNativeConfig. A NULL
                            // configs column makes fromJson return null, and the row is kept with
                            // null configs.
                            blockConfigBean.configs = gson.fromJson(cursor.getString(cursor.getColumnIndex("configs")), new TypeToken<List<ThirdPartyInfoBean>>() {
                            }.getType());
                            // basePlatform is cleared on each parsed entry, so no returned
                            // ThirdPartyInfoBean carries a platform object from this table.
                            if (blockConfigBean.configs != null && blockConfigBean.configs.size() > 0) {
                                for (int i = 0; i < blockConfigBean.configs.size(); i++) {
                                    blockConfigBean.configs.get(i).basePlatform = null;
                                }
                            }
                            blockConfigBeanList.add(blockConfigBean);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return blockConfigBeanList;
    }

    /**
     * Builds the row for block_config_table, and a null bean yields empty ContentValues. configs
     * is serialized with the same basePlatform exclusion that queryBlockConfig reads it back with.
     * When configs is null the key is left out rather than written as NULL.
     */
    private static ContentValues generateBlockConfigContentValues(BlockConfigBean blockConfigBean) {
        //保存各广告平台信息
        ContentValues cv = new ContentValues();
        if (blockConfigBean != null) {
            try {
                cv.put("blockId", blockConfigBean.blockId);
                cv.put("blockIdName", blockConfigBean.blockIdName);
                cv.put("rate", blockConfigBean.rate);
                cv.put("showLimit", blockConfigBean.showLimit);

                if (blockConfigBean.configs != null) {
                    String[] excludeKey = {"basePlatform"};
                    Gson gson = new GsonBuilder().setExclusionStrategies(new JsonKit(excludeKey)).create();
                    String configsStr = gson.toJson(blockConfigBean.configs);
                    cv.put("configs", configsStr);
                }
                // timeStamp is the write time in milliseconds, put as a long into a VARCHAR
                // column. It is not a value taken from the bean.
                cv.put("timeStamp", System.currentTimeMillis());
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return cv;
    }

    /**
     * 插入或更新blockConfig
     * 如果存在对应的blockId，则更新db
     * 否则，插入db
     */
    public static void insertOrUpdateBlockNativeConfig(List<BlockNativeConfigBean> blockNativeConfigBeanList) {
        // Writes into block_config_table, the same table as insertOrUpdateBlockConfig, keyed by
        // blockId. A native config therefore rewrites an existing plain row with the same blockId,
        // and the reverse also holds. The list and its elements must be non-null, as in
        // insertOrUpdateBlockConfig.
        if (databaseHandler != null) {

            for (int i = 0; i < blockNativeConfigBeanList.size(); i++) {
                ContentValues cv = generateBlockNativeConfigContentValues(blockNativeConfigBeanList.get(i));

                if (queryBlockNativeConfigIsExist(blockNativeConfigBeanList.get(i).blockId)) {
                    databaseHandler.update("block_config_table", cv, "blockId = ?", new String[]{blockNativeConfigBeanList.get(i).blockId});
                } else {
                    databaseHandler.insert("block_config_table", cv);
                }
            }
        }
    }

    /**
     * 查询blockId对应的BlockNativeConfig对象是否存在
     *
     * @return true 表示存在 false 表示不存在
     */
    private static boolean queryBlockNativeConfigIsExist(String ourBlockId) {
        // Runs the same query as queryBlockConfigIsExist, so it reports rows from either writer.
        boolean exist = false;
        if (databaseHandler != null) {

            Cursor cursor = null;

            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("block_config_table");
                query.append(" WHERE ");
                query.append("blockId");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{ourBlockId});

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                        return exist;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return exist;
    }

    /**
     * 从 block_config_table 表中取出的BlockNativeConfig的所有数据
     */
    public static List<BlockNativeConfigBean> queryNativeBlockConfig() {
        // Reads every row of block_config_table into BlockNativeConfigBean objects. Returns null
        // only when no handler is set, and rows parsed before an exception are still returned.
        List<BlockNativeConfigBean> blockNativeConfigBeanList = null;
        if (databaseHandler != null) {
            blockNativeConfigBeanList = new ArrayList<>();
            Cursor cursor = null;
            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("block_config_table");
                cursor = databaseHandler.query(query.toString(), null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            BlockNativeConfigBean blockNativeConfigBean = new BlockNativeConfigBean();
                            blockNativeConfigBean.blockId = cursor.getString(cursor.getColumnIndex("blockId"));
                            blockNativeConfigBean.blockIdName = cursor.getString(cursor.getColumnIndex("blockIdName"));
                            blockNativeConfigBean.rate = cursor.getString(cursor.getColumnIndex("rate"));
                            blockNativeConfigBean.showLimit = cursor.getString(cursor.getColumnIndex("showLimit"));

                            // Excludes baseNativePlatform rather than basePlatform, mirroring
                            // generateBlockNativeConfigContentValues.
                            String[] excludeKey = {"baseNativePlatform"};
                            Gson gson = new GsonBuilder().setExclusionStrategies(new JsonKit(excludeKey)).create();
                            // Every row of the shared table is parsed as ThirdPartyNativeBean
                            // here. A NULL configs column makes fromJson return null, and the row
                            // is kept with null configs.
                            blockNativeConfigBean.configs = gson.fromJson(cursor.getString(cursor.getColumnIndex("configs")), new TypeToken<List<ThirdPartyNativeBean>>() {
                            }.getType());
                            // baseNativePlatform is cleared on each parsed entry, so the returned
                            // configs do not hold it.
                            if (blockNativeConfigBean.configs != null && blockNativeConfigBean.configs.size() > 0) {
                                for (int i = 0; i < blockNativeConfigBean.configs.size(); i++) {
                                    blockNativeConfigBean.configs.get(i).baseNativePlatform = null;
                                }
                            }
                            blockNativeConfigBeanList.add(blockNativeConfigBean);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return blockNativeConfigBeanList;
    }

    /**
     * Same shape as generateBlockConfigContentValues, but the configs JSON is written with
     * baseNativePlatform excluded. A null bean gives empty values, and a null configs leaves the
     * column out.
     */
    private static ContentValues generateBlockNativeConfigContentValues(BlockNativeConfigBean blockNativeConfigBean) {
        //保存各广告平台信息
        ContentValues cv = new ContentValues();
        if (blockNativeConfigBean != null) {
            try {
                cv.put("blockId", blockNativeConfigBean.blockId);
                cv.put("blockIdName", blockNativeConfigBean.blockIdName);
                cv.put("rate", blockNativeConfigBean.rate);
                cv.put("showLimit", blockNativeConfigBean.showLimit);

                if (blockNativeConfigBean.configs != null) {
                    String[] excludeKey = {"baseNativePlatform"};
                    Gson gson = new GsonBuilder().setExclusionStrategies(new JsonKit(excludeKey)).create();
                    String configsStr = gson.toJson(blockNativeConfigBean.configs);
                    cv.put("configs", configsStr);
                }
                // As in the plain variant, timeStamp is the current time in milliseconds.
                cv.put("timeStamp", System.currentTimeMillis());
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return cv;
    }

    /**
     * 根据blockId从 show_limit_table 中取出数据
     *
     * @return 查询到ourBlockId对应的数据，则返回 ShowLimitBean
     * 否则，返回 null
     */
    public static ShowLimitBean queryShowLimit(String ourBlockId) {
        // Walks every row for the blockId and keeps only the last one, so with duplicate rows the
        // final row read wins. Returns null when no row exists or the query fails.
        ShowLimitBean showLimitBean = null;
        if (databaseHandler != null) {
            Cursor cursor = null;
            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("show_limit_table");
                query.append(" WHERE ");
                query.append("blockId");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{ourBlockId});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        do {
                            showLimitBean = new ShowLimitBean();
                            showLimitBean.blockId = cursor.getString(cursor.getColumnIndex("blockId"));
                            showLimitBean.impression = cursor.getString(cursor.getColumnIndex("impression"));
                            // An empty impression string becomes "0" so that it can be parsed. A
                            // NULL column comes back from getString as null and is left as it is.
                            if ("".equals(showLimitBean.impression)) {
                                showLimitBean.impression = "0";
                            }
                            showLimitBean.year = cursor.getString(cursor.getColumnIndex("year"));
                            showLimitBean.month = cursor.getString(cursor.getColumnIndex("month"));
                            showLimitBean.day = cursor.getString(cursor.getColumnIndex("day"));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return showLimitBean;
    }

    /**
     * 新增广告展示限制的相关数据
     */
    public static void insertShowLimitBean(String ourBlockId) {

        // Makes sure the block has a row dated today. A new row starts at impression "0". An
        // existing row from another day is reset to "0" with today's date, and a row already dated
        // today is left unchanged.
        if (databaseHandler != null) {
            ContentValues cv = new ContentValues();
            if (!showLimitBeanIsExist(ourBlockId)) {
                Log.v(TAG, "insert showLimitBean");
                // One Time read supplies year, month and day, so all three come from the same
                // instant.
                Time time = new Time();
                time.setToNow();
                cv.put("blockId", ourBlockId);
                cv.put("impression", "0");
                cv.put("year", String.valueOf(time.year));
                // android.text.format.Time numbers months from 0, so month index 2 is stored as
                // "3"; monthDay is already 1-based.
                cv.put("month", String.valueOf(time.month + 1));
                cv.put("day", String.valueOf(time.monthDay));
                databaseHandler.insert("show_limit_table", cv);
            } else {
                // The existing row is read back to compare its stored date with today.
                ShowLimitBean showLimitBean = queryShowLimit(ourBlockId);
                Time time = new Time();
                time.setToNow();
                if (showLimitBean != null) {
                    // The three branches write the same values, so any difference in year, month
                    // or day triggers the reset. Example: stored month "2" and day "28", today
                    // month index 2 and day 1. The year matches, the month check compares 2 with
                    // 3, and impression is reset to "0". Stored text that is not a number throws
                    // NumberFormatException, which nothing here catches.
                    if (Integer.valueOf(showLimitBean.year) != time.year) {
                        Log.v(TAG, "update showLimitBean");
                        cv.put("blockId", ourBlockId);
                        cv.put("impression", "0");
                        cv.put("year", String.valueOf(time.year));
                        cv.put("month", String.valueOf(time.month + 1));
                        cv.put("day", String.valueOf(time.monthDay));
                        databaseHandler.update("show_limit_table", cv, "blockId = ?", new String[]{ourBlockId});
                    } else if (Integer.valueOf(showLimitBean.month) != time.month + 1) {
                        Log.v(TAG, "update showLimitBean");
                        cv.put("blockId", ourBlockId);
                        cv.put("impression", "0");
                        cv.put("year", String.valueOf(time.year));
                        cv.put("month", String.valueOf(time.month + 1));
                        cv.put("day", String.valueOf(time.monthDay));
                        databaseHandler.update("show_limit_table", cv, "blockId = ?", new String[]{ourBlockId});
                    } else if (Integer.valueOf(showLimitBean.day) != time.monthDay) {
                        Log.v(TAG, "update showLimitBean");
                        cv.put("blockId", ourBlockId);
                        cv.put("impression", "0");
                        cv.put("year", String.valueOf(time.year));
                        cv.put("month", String.valueOf(time.month + 1));
                        cv.put("day", String.valueOf(time.monthDay));
                        databaseHandler.update("show_limit_table", cv, "blockId = ?", new String[]{ourBlockId});
                    }
                }
            }
        }
    }

    /**
     * 广告展示限制的相关数据自增 1
     */
    public static void updateShowLimitBean(String ourBlockId) {
        // Adds one to the stored impression count for the block. It does not check the date, so a
        // daily reset depends on insertShowLimitBean being called first. When no row exists yet,
        // it only inserts one at "0" and does not count this call: the first call leaves "0", and
        // the second makes it "1".
        if (databaseHandler != null) {

            ContentValues cv = new ContentValues();
            if (showLimitBeanIsExist(ourBlockId)) {
                ShowLimitBean showLimitBean = queryShowLimit(ourBlockId);
                if (showLimitBean != null) {
                    // The count is parsed, incremented and stored back as text, so "4" becomes
                    // "5". The date fields are written back unchanged.
                    showLimitBean.impression = String.valueOf(Integer.valueOf(showLimitBean.impression) + 1);
                    cv.put("blockId", showLimitBean.blockId);
                    cv.put("impression", showLimitBean.impression);
                    cv.put("year", showLimitBean.year);
                    cv.put("month", showLimitBean.month);
                    cv.put("day", showLimitBean.day);
                }
                databaseHandler.update("show_limit_table", cv, "blockId = ?", new String[]{ourBlockId});
            } else {
                // No row yet, so the call falls through to insertShowLimitBean, which creates the
                // row at "0" dated today.
                insertShowLimitBean(ourBlockId);
            }
        }
    }

    /**
     * 查询ourBlockId对应的ShowLimitBean对象是否存在
     *
     * @return true 表示存在 false 表示不存在
     */
    private static boolean showLimitBeanIsExist(String ourBlockId) {

        // Same existence test as the other IsExist methods, on show_limit_table by blockId.
        boolean exist = false;
        if (databaseHandler != null) {
            Cursor cursor = null;
            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("show_limit_table");
                query.append(" WHERE ");
                query.append("blockId");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{ourBlockId});

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                        return exist;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return exist;
    }

    /**
     * 插入或更新 lifeCycleBean
     * 如果存在 lifeCycleBean，则更新db
     * 否则，插入db
     */
    public static void insertOrUpdateLifeCycle(LifeCycleBean lifeCycleBean) {

        // lifeCycleBean must be non-null, since its imageName is read for the lookup. Unlike the
        // block configs, timeStamp is taken from the bean, so an update replaces it with the
        // caller's value.
        if (databaseHandler != null) {

            ContentValues cv = generateLifeCycleContentValues(lifeCycleBean);
            if (queryLifeCycleIsExist(lifeCycleBean.imageName)) {
                databaseHandler.update("life_cycle_table", cv, "imageName = ?", new String[]{lifeCycleBean.imageName});
            } else {
                databaseHandler.insert("life_cycle_table", cv);
            }
        }
    }

    /**
     * 查询imageName对应的生命周期数据是否存在
     *
     * @return true 表示存在 false 表示不存在
     */
    public static boolean queryLifeCycleIsExist(String imageName) {
        // True when at least one row has this imageName; false on no match, a null handler or a
        // query error. It is public, and insertOrUpdateLifeCycle and deleteLifeCycle also use it.
        boolean isExist = false;
        if (databaseHandler != null) {
            Cursor cursor = null;
            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("life_cycle_table");
                query.append(" WHERE ");
                query.append("imageName");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{imageName});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isExist = true;
                        return isExist;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isExist;
    }

    /**
     * 查询生命周期表，返回与imageName对应的 LifeCycleBean 对象
     *
     * @return 如果存在，则取出该数据项，并将数据存入  LifeCycleBean对象并返回，否则，返回 null
     */
    public static LifeCycleBean queryLifeCycle(String imageName) {
        // Reads only the first matching row, and returns null when none matches or the query
        // fails.
        LifeCycleBean lifeCycleBean = null;

        if (databaseHandler != null) {
            Cursor cursor = null;
            StringBuilder query = new StringBuilder();
            try {
                query.append("SELECT * FROM ");
                query.append("life_cycle_table");
                query.append(" WHERE ");
                query.append("imageName");
                query.append(" = ");
                query.append("?");
                cursor = databaseHandler.query(query.toString(), new String[]{imageName});

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        lifeCycleBean = new LifeCycleBean();
                        lifeCycleBean.imageName = cursor.getString(cursor.getColumnIndex("imageName"));
                        lifeCycleBean.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return lifeCycleBean;
    }

    /**
     * 删除 life_cycle_table 生命周期表中与imageName对应的数据项
     */
    public static void deleteLifeCycle(String imageName) {
        // The exists query comes first, so no delete is issued when nothing matches. When rows do
        // match, the delete removes every row with this imageName.
        if (databaseHandler != null) {
            if (queryLifeCycleIsExist(imageName)) {
                databaseHandler.delete("life_cycle_table", "imageName = ?", new String[]{imageName});
            }
        }
    }

    /**
     * A null bean yields empty ContentValues; otherwise both columns are copied from the bean
     * unchanged.
     */
    private static ContentValues generateLifeCycleContentValues(LifeCycleBean lifeCycleBean) {
        ContentValues cv = new ContentValues();
        if (lifeCycleBean != null) {
            try {
                cv.put("imageName", lifeCycleBean.imageName);
                cv.put("timeStamp", lifeCycleBean.timeStamp);

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return cv;
    }


//-------------------------------------------------------------------下载相关功能-------------------------------------------------------------------

    /**
     * download表，保存下载数据
     */
    public static void updateDownloadLog(String productId, String jumpUrl, String packagePath, String packageName, String productName, String adId, String originalityId,
                                         String adUnitId, String iconUrl, String downloadType, String bidId, String dspId, String outBidId, float price, int currency) {
        // Only a null jumpUrl returns early. An empty string continues and is stored after trim.
        if (null == jumpUrl) {
            return;
        }
        // An empty or null productName is replaced by a name DownloadUtils derives from jumpUrl.
        // This runs even when no handler is set.
        if (TextUtils.isEmpty(productName)) {
            productName = DownloadUtils.getAPkName(jumpUrl);
        }
        if (databaseHandler != null) {
            // Insert-only despite the name: when a row for productId already exists, nothing is
            // changed. Fields of an existing download are changed through
            // updateDownloadLog(String, ContentValues).
            Item item = queryDownloadItem(productId);
            if (item == null) {
                try {
                    ContentValues value = new ContentValues();
                    value.put("productId", productId);
                    // jumpUrl is trimmed before storing, while the DownloadUtils helpers receive
                    // the untrimmed value.
                    value.put("jumpUrl", jumpUrl.trim());
                    value.put("packagePath", packagePath);
                    value.put("productName", productName);
                    // ContentValues keeps one value per key, so this put replaces the packagePath
                    // set two lines above. An empty packagePath becomes the path DownloadUtils
                    // derives from jumpUrl.
                    value.put("packagePath", TextUtils.isEmpty(packagePath) ? DownloadUtils.getApkPath(jumpUrl) : packagePath);
                    value.put("packageName", packageName);
                    // _status 1 is also the column default. _size is not set, so it stays at -1.
                    value.put("_status", 1);
                    // timeStamp is the insert time in milliseconds; queryUnExpectedItems orders
                    // rows by it.
                    value.put("timeStamp", System.currentTimeMillis());
                    value.put("adId", adId);
                    value.put("originalityId", originalityId);
                    value.put("adUnitId", adUnitId);
                    value.put("iconUrl", iconUrl);
                    value.put("downloadType", downloadType);
                    value.put("bidId", bidId);
                    value.put("dspId", dspId);
                    value.put("outBidId", outBidId);
                    value.put("price", price);
                    value.put("currency", currency);
                    databaseHandler.insertAndWait("download", value);
                } catch (Exception e) {
                    // A failed insert is only logged, and the caller cannot tell, since the method
                    // returns nothing.
                    Log.e(TAG, "inserDownloadLog fail", e);
                }
            }
        }
    }

    /**
     * 更新数据库的记录
     */
    public static void updateDownloadLog(String productId, ContentValues value) {
        // Updates only the columns present in value, on every row whose productId matches. No
        // existence check is made first.
        if (databaseHandler != null) {
            try {
                databaseHandler.update("download", value, "productId=?", new String[]{productId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从下载表中读取状态为3的最近两条记录
     */
    public static ArrayList<Item> queryUnExpectedItems() {
        // Returns null when no handler is set; otherwise returns a list of at most two items,
        // which is empty when nothing matches or the query fails.
        if (databaseHandler == null) {
            return null;
        }

        ArrayList<Item> list = new ArrayList<Item>();
        Cursor c = null;
        try {
            // timeStamp is a VARCHAR column, so the descending sort compares text. Millisecond
            // values with the same number of digits order as numbers do, but as text "950" would
            // come before "1000".
            c = databaseHandler.query("SELECT * FROM download WHERE _status=? order by timeStamp desc limit 2", new String[]{String.valueOf(3)});
            // The null check on c lets a null cursor end the loop instead of throwing.
            while (c != null && c.moveToNext()) {
                Item item = readItemFromCursor(c);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Returns the first row for productId as an Item. Returns null when there is no such row, no
     * handler is set, or the query fails. A null cursor makes moveToNext throw, which is caught
     * and also gives null.
     */
    public static Item queryDownloadItem(String productId) {
        if (databaseHandler == null) {
            return null;
        }
        Item item = null;
        Cursor c = null;
        try {
            c = databaseHandler.query("SELECT * FROM download WHERE productId=?", new String[]{productId});
            if (c.moveToNext()) {
                item = readItemFromCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return item;
    }

    /**
     * Reads the row the cursor is positioned on, so the caller must move the cursor first. Returns
     * null when no handler is set, even for a valid cursor.
     */
    static Item readItemFromCursor(Cursor c) {
        if (databaseHandler == null) {
            return null;
        }
        String productId = c.getString(c.getColumnIndex("productId"));
        String jumpUrl = c.getString(c.getColumnIndex("jumpUrl"));
        String packagePath = c.getString(c.getColumnIndex("packagePath"));
        String packageName = c.getString(c.getColumnIndex("packageName"));
        String productName = c.getString(c.getColumnIndex("productName"));
        // -1 here means no size was ever written; it is the column default.
        long targetSize = c.getLong(c.getColumnIndex("_size"));
        int status = c.getInt(c.getColumnIndex("_status"));
        String timeStamp = c.getString(c.getColumnIndex("timeStamp"));
        String adId = c.getString(c.getColumnIndex("adId"));
        String originalityId = c.getString(c.getColumnIndex("originalityId"));
        String adUnitId = c.getString(c.getColumnIndex("adUnitId"));
        String iconUrl = c.getString(c.getColumnIndex("iconUrl"));
        String downloadType = c.getString(c.getColumnIndex("downloadType"));
        String bidId = c.getString(c.getColumnIndex("bidId"));
        String dspId = c.getString(c.getColumnIndex("dspId"));
        String outBidId = c.getString(c.getColumnIndex("outBidId"));
        float price = c.getFloat(c.getColumnIndex("price"));
        int currency = c.getInt(c.getColumnIndex("currency"));
        // The arguments follow the constructor order (packagePath, packageName, productName),
        // which differs from the field order in Item. Match them by name, not by position, when
        // editing.
        return new Item(productId, jumpUrl, packagePath, packageName, productName, targetSize, status, timeStamp, adId, originalityId, adUnitId, iconUrl,
                downloadType, bidId, dspId, outBidId, price, currency);
    }

    /**
     * Snapshot of one download row. The fields are public, and changing them does not touch the
     * database.
     */
    public static class Item {

        /**
         * Key matched by queryDownloadItem and by both updateDownloadLog overloads.
         */
        public String productId;
        public String jumpUrl;
        public String packagePath;
        public String productName;
        public String packageName;
        public long targetSize;
        /**
         * Read from _status. queryUnExpectedItems selects rows where it is 3, and rows inserted by
         * updateDownloadLog start at 1.
         */
        public int status;
        /**
         * Insert time in milliseconds, read back as text.
         */
        public String timeStamp;
        public String adId;
        public String originalityId;
        public String adUnitId;
        public String iconUrl;
        public String downloadType;
        public String bidId;
        public String dspId;
        public String outBidId;
        public float price;
        public int currency;

        public Item(String productId, String jumpUrl, String packagePath, String packageName, String productName, long targetSize, int status, String timeStamp, String adId,
                    String originalityId, String adUnitId, String iconUrl, String downloadType, String bidId, String dspId, String outBidId, float price, int currency) {
            this.productId = productId;
            this.jumpUrl = jumpUrl;
            this.packagePath = packagePath;
            this.productName = productName;
            this.packageName = packageName;
            this.targetSize = targetSize;
            this.status = status;
            this.timeStamp = timeStamp;
            this.adId = adId;
            this.originalityId = originalityId;
            this.adUnitId = adUnitId;
            this.iconUrl = iconUrl;
            this.downloadType = downloadType;
            this.bidId = bidId;
            this.dspId = dspId;
            this.outBidId = outBidId;
            this.price = price;
            this.currency = currency;
        }

        @Override
        public String toString() {
            return "[productId=" + productId + ", jumpUrl=" + jumpUrl + ", packagePath=" + packagePath + ", targetSize=" + targetSize + ", status=" + status + "]";
        }

        public String toShortString() {
            return "[productId=" + productId + ", packagePath=" + packagePath + "]";
        }
    }


    /**
     * A null record, or a missing handler, is ignored. type is always supplied, so the column
     * default of 0 does not apply here. There is no duplicate check: the same name inserted twice
     * yields two rows.
     */
    public static void insertShortcutRecord(ShortcutRecord sr) {
        if (sr != null && databaseHandler != null) {
            ContentValues cv = new ContentValues();
            cv.put("type", sr.type);
            cv.put("name", sr.name);
            cv.put("url", sr.url);
            cv.put("pkg", sr.pkg);
            cv.put("extras", sr.extras);
            cv.put("icon", sr.icon);
            databaseHandler.insert("shortcut_table", cv);
        }
    }

    /**
     * Returns null when no handler is set; otherwise returns all rows, or an empty list when the
     * table is empty. There is no catch: getColumnIndexOrThrow throws IllegalArgumentException for
     * an absent column, and that reaches the caller. The finally block still closes the cursor.
     */
    public static ArrayList<ShortcutRecord> queryShortcutRecords() {
        ArrayList<ShortcutRecord> list = null;
        if (databaseHandler != null) {
            String sql = "SELECT * FROM shortcut_table";
            // The query runs before the try, so an exception from it propagates with no cursor to
            // close.
            Cursor cursor = databaseHandler.query(sql, null);
            list = new ArrayList<ShortcutRecord>();
            try {
                // The loop also ends at once when cursor is null, and the empty list is returned.
                while (cursor != null && cursor.moveToNext()) {
                    ShortcutRecord sr = new ShortcutRecord();
                    sr.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    sr.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    sr.pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                    sr.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                    sr.extras = cursor.getString(cursor.getColumnIndexOrThrow("extras"));
                    sr.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
                    list.add(sr);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Removes every row with this name, since name is not unique.
     */
    public static void deleteShortcutRecord(String name) {
        if (databaseHandler != null) {
            databaseHandler.delete("shortcut_table", "name = ?", new String[]{name});
        }
    }

    /**
     * Field holder whose members map one to one onto shortcut_table columns, except _id, which it
     * does not hold.
     */
    public static class ShortcutRecord {

        public int type;
        public String name;
        public String url;
        public String pkg;
        public String extras;
        public String icon;
    }

}
