/*
 * Stores events in an SQLite database named after the app key, in two tables with the same schema.
 * Rows with upload level 0 go to the realtime table and the rest go to the normal table. Content
 * is serialised to JSON and encrypted with a caller-supplied key on insert, then decrypted with a
 * key on read, so insertEvents and queryEvents must get matching keys. Reads return oldest first
 * and can be limited by timestamp and count. Deletes and updates work by row id.
 */
package com.ew.commonlogsdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ew.commonlogsdk.bean.EventDB;
import com.ew.commonlogsdk.bean.SdkConfig;
import com.ew.commonlogsdk.util.CryptoUtils;
import com.ew.commonlogsdk.util.JsonUtils;
import com.ew.commonlogsdk.util.LogUtils;
import com.ew.commonlogsdk.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

class EventDbHelper extends SQLiteOpenHelper {
    private static final String TAG = LogUtils.buildTag("DBHelper");
    //字段名
    public static final String COLUMN_ID = "id";
    //字段名
    public static final String COLUMN_CONTENT = "content";
    //字段名
    public static final String COLUMN_TS = "ts";

    private String normalTable;
    private String realtimeTable;

    /**
     * The database file is named by config.getAppkey() and versioned by config.getSchemaVersion().
     * Table names also come from the config and are concatenated into SQL, so they must be valid
     * identifiers.
     */
    public EventDbHelper(Context context, SdkConfig config) {
        //CursorFactory设置为null,使用默认值
        super(context, config.getAppkey(), null, config.getSchemaVersion());
        normalTable = config.getDbTableName();
        realtimeTable = config.getJnDbTableName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "create table" + normalTable);
        String completeSql = "";
        completeSql = "CREATE TABLE IF NOT EXISTS ";
        completeSql += normalTable;
        completeSql += "(";
        completeSql += COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        completeSql += COLUMN_CONTENT + " TEXT, ";
        completeSql += COLUMN_TS + " INTEGER";
        completeSql += ")";
        db.execSQL(completeSql);

        completeSql = "CREATE TABLE IF NOT EXISTS ";
        completeSql += realtimeTable;
        completeSql += "(";
        completeSql += COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        completeSql += COLUMN_CONTENT + " TEXT, ";
        completeSql += COLUMN_TS + " INTEGER";
        completeSql += ")";
        db.execSQL(completeSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so stored events are discarded rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + normalTable);
        db.execSQL("DROP TABLE IF EXISTS " + realtimeTable);
        onCreate(db);
    }

    /**
     * 批量插入
     *
     * @param db
     * @param eventDBs
     * @return
     */
    public List<Long> insertEvents(SQLiteDatabase db, List<EventDB> eventDBs, String key) {
        List<Long> ids = new ArrayList<>();
        if (MapUtils.isEmpty(eventDBs)) {
            return ids;
        }
        // All inserts share one transaction, which is committed after the loop. An event whose
        // encryption or insert throws is logged and skipped, while the others still commit.
        db.beginTransaction();
        try {
            long id;
            ContentValues values = new ContentValues();
            for (EventDB eventDB : eventDBs) {
                // This serialisation sits outside the inner try. An exception here escapes the
                // method and, since setTransactionSuccessful is never called, rolls back every
                // insert of the batch.
                String content = JsonUtils.toJsonObject(eventDB.getContent()).toString();

                try {
                    values.put(COLUMN_CONTENT, CryptoUtils.encrypt(content, key));
                    values.put(COLUMN_TS, eventDB.getTimestamp());
                    id = -1;
                    // Level 0 selects the realtime table. 1 and every other value, such as 2 or
                    // -1, go to the normal table.
                    if (eventDB.getUploadLevel() == 1) {
                        id = db.insert(normalTable, null, values);
                    } else if (eventDB.getUploadLevel() == 0) {
                        id = db.insert(realtimeTable, null, values);
                    } else {
                        id = db.insert(normalTable, null, values);
                    }
                    // SQLiteDatabase.insert returns -1 on failure, so the returned list holds only
                    // ids that were stored, in input order.
                    if (id != -1) {
                        ids.add(id);
                    }
                    values.clear();
                } catch (Exception e) {
                    Log.d(TAG, "save error " + e);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids;
    }


    public int updateStatus(SQLiteDatabase db, List<Long> ids, int status) {
        int count = 0;
        if (MapUtils.isEmpty(ids)) {
            return count;
        }
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            int result;
            for (Long id : ids) {
                // Null ids are skipped. The result sums the row counts db.update reports for each
                // id, in the normal table only.
                if (id == null) {
                    continue;
                }
                result = db.update(normalTable, values, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
                count += result;
                values.clear();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 根据id删除数据
     *
     * @param db
     * @param ids
     */
    public int deleteByIds(String tableName, SQLiteDatabase db, List<Long> ids) {
        if (MapUtils.isEmpty(ids)) {
            return 0;
        }
        List<String> strId = new ArrayList<>();
        for (Long id : ids) {
            // Ids are quoted and joined into one IN clause. For example, ids 3 and 7 give id IN
            // ('3','7').
            strId.add("'" + id + "'");
        }

        String joinId = TextUtils.join(",", strId);
        String whereClause = COLUMN_ID + " IN (" + joinId + ")";
        // The table is chosen by the caller, so the same helper deletes from either table.
        int deleteRows = db.delete(tableName, whereClause, null);
        return deleteRows;
    }

    /**
     * 查询数据，数组按照时间戳升序排列
     *
     * @param db
     * @param ts
     * @return
     */
    public List<EventDB> queryEvents(SQLiteDatabase db, Long ts, Integer count, String key, int uploadLevel) {
        List<EventDB> list;
        StringBuilder completeSql = new StringBuilder();
        completeSql.append("SELECT * FROM " + realtimeTable);
        if (ts != null) {
            // With ts set, only rows strictly older are read, and with count set, at most that
            // many. For example, ts 1000 and count 50 read the 50 oldest rows with ts below 1000.
            completeSql.append(" WHERE ").append(COLUMN_TS).append(" < ").append(ts);
        }
        completeSql.append(" ORDER BY ").append(COLUMN_TS).append(" ASC");
        if (count != null) {
            completeSql.append(" LIMIT ").append(count);
        }
        String sql = completeSql.toString();
        Cursor cursor = null;
        // uploadLevel 0 reads the realtime table. Any other value reuses the same SQL with the table
        // name replaced by the normal table.
        if (uploadLevel == 0) {
            cursor = db.rawQuery(sql, null);
            // Rows are tagged 0 when read from the realtime table and 1 from the normal table,
            // matching the levels insertEvents used to route them.
            list = parseCursor(cursor, key, 0);
        } else {
            cursor = db.rawQuery(sql.replace(realtimeTable, normalTable), null);
            list = parseCursor(cursor, key, 1);
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * 从数据中挑选数据
     *
     * @param cursor 游标
     * @see Cursor
     */
    private List<EventDB> parseCursor(Cursor cursor, String key, int uploadLevel) {
        List<EventDB> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                try {
                    long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                    String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                    content = CryptoUtils.decrypt(content, key);
                    long timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TS));
                    // Each row is decrypted with key. A row that fails to decrypt or parse is
                    // logged and left out, and only positive ids are kept.
                    if (id > 0)
                        list.add(new EventDB(id, JsonUtils.toMap(content), timestamp, uploadLevel));
                } catch (Exception e) {
                    Log.d(TAG, "fromCursor error " + e.toString());
                }
            }
        }
        return list;
    }
}
