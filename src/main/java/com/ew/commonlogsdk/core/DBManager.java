/*
 * Keeps one database manager per SDK app key and wraps an event database helper with list
 * conversions. Each operation gets its handle from openDatabase. openDatabase opens the writable
 * database only for the first of the current users and counts the others. closeDatabase closes the
 * handle only when that count falls back to zero. Stored rows (EventDB) and caller-facing records
 * (EventRecord) are converted in both directions here. Entries that cannot be converted, or that
 * carry no usable id, are dropped.
 */
package com.ew.commonlogsdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ew.commonlogsdk.bean.EventDB;
import com.ew.commonlogsdk.bean.EventRecord;
import com.ew.commonlogsdk.bean.SdkConfig;
import com.ew.commonlogsdk.util.LogUtils;
import com.ew.commonlogsdk.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {
    private static final String TAG = LogUtils.buildTag("DBManager");
    /**
     * Map from app key to manager, created on first use. The context and config given on the first
     * call for a key build the helper, and later calls for that key reuse that instance.
     */
    private static Map<String, DBManager> instances;
    /**
     * Number of current users of the shared handle: 0 means closed, and the step to 1 is what
     * triggers getWritableDatabase.
     */
    private final AtomicInteger openCount = new AtomicInteger();
    private EventDbHelper dbHelper;
    private SQLiteDatabase database;

    private DBManager(Context context, SdkConfig sdkConfig) {
        dbHelper = new EventDbHelper(context, sdkConfig);
    }

    public static synchronized DBManager getInstance(Context context, SdkConfig sdkConfig) {
        String appkey = sdkConfig.getAppkey();
        if (instances == null) {
            instances = new HashMap<>();
        }
        if (instances.get(appkey) == null) {
            synchronized (DBManager.class) {
                DBManager inst = new DBManager(context, sdkConfig);
                instances.put(appkey, inst);
            }
        }
        return instances.get(appkey);
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Example: three nested opens move the count to 1, 2 and 3, and only the first reaches the
        // helper. Three closes bring it to 2, 1 and 0, and only the last closes the handle.
        if (openCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    /**
     * Reads the events matched by the millis argument, with level 1 and no row limit, then deletes
     * them by id in a second step. The handle is released between the two steps.
     */
    public int deleteOldEvents(String tableName, long millis, String key) {
        SQLiteDatabase database = openDatabase();
        List<EventDB> events = dbHelper.queryEvents(database, millis, null, key, 1);
        closeDatabase();
        List<Long> ids = extractIds(events);
        return deleteEvents(tableName, ids);
    }

    public int deleteEvents(String tableName, List<Long> ids) {
        // An empty id list returns 0 before any database work.
        if (MapUtils.isEmpty(ids)) {
            return 0;
        }

        SQLiteDatabase database = openDatabase();
        return dbHelper.deleteByIds(tableName, database, ids);
    }

    public List<EventRecord> queryEvents(String key, int uploadLevel) {
        SQLiteDatabase database = openDatabase();
        // Uses a fixed limit of 10 rows; queryEventsWithLimit passes a caller-chosen limit
        // instead.
        List<EventDB> events = dbHelper.queryEvents(database, null, 10, key, uploadLevel);
        closeDatabase();
        return toEventRecords(events);
    }
    public List<EventRecord> queryEventsWithLimit(String key, int uploadLevel, int limit) {
        SQLiteDatabase database = openDatabase();
        List<EventDB> events = dbHelper.queryEvents(database, null, limit, key, uploadLevel);
        closeDatabase();
        return toEventRecords(events);
    }

    public List<Long> insertEvents(List<EventRecord> events, String key) {
        if (MapUtils.isEmpty(events)) {
            return new ArrayList<>();
        }
        SQLiteDatabase database = openDatabase();
        return dbHelper.insertEvents(database, toEventDBs(events), key);
    }

    public int resetStatus(List<Long> ids) {
        // Writes status 0 back for the given ids through updateStatus.
        return updateStatus(ids, 0);
    }

    public int updateStatus(List<Long> ids, Integer eventStatus) {
        if (MapUtils.isEmpty(ids)) {
            return 0;
        }
        List<Long> idList = new ArrayList<>();
        for (Long id : ids){
            // Drops null ids and any id below 1, so [5, null, 0, 7] updates only rows 5 and 7.
            if (id != null && id >= 1) {
                idList.add(id);
            }
        }

        SQLiteDatabase database = openDatabase();
        return dbHelper.updateStatus(database, idList, eventStatus);
    }

    private List<EventRecord> toEventRecords(List<EventDB> originList) {
        List<EventRecord> res = new ArrayList<>();
        if (originList == null) {
            return res;
        }
        for (EventDB origin : originList) {
            EventRecord event = EventRecord.fromEventDB(origin);
            // Records that fromEventDB cannot build are skipped, so the result can be shorter than
            // the rows read.
            if (event == null) {
                continue;
            }
            res.add(event);
        }
        return res;
    }

    private List<Long> extractIds(List<EventDB> originList) {
        List<Long> res = new ArrayList<>();
        if (originList == null) {
            return res;
        }
        for (EventDB origin : originList) {
            // Null rows and ids of 0 or less are left out, so they never reach deleteEvents.
            if (origin == null || origin.getId() <= 0) {
                continue;
            }
            res.add(origin.getId());
        }
        return res;
    }

    private List<EventDB> toEventDBs(List<EventRecord> originList) {
        List<EventDB> res = new ArrayList<>();
        if (MapUtils.isEmpty(originList)) {
            return res;
        }
        for (EventRecord origin : originList) {
            // Copies id, content, timestamp and upload level into a row object; insertEvents
            // passes the key to the helper separately.
            res.add(new EventDB(origin.getId(), origin.getContent(), origin.getTimestamp(), origin.getUploadLevel()));
        }
        return res;
    }

}
