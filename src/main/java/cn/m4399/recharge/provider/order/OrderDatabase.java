/*
 * Stores payment order records in an SQLite table inside a file, which is either external storage
 * or the app's database directory. The constructor resolves that file and runs initDatabase, which
 * removes orders older than the configured lifetime or creates the table. The result of
 * initDatabase gates every later operation through isReady. Each insert, delete, update and query
 * opens its own handle through openForRead or openForWrite and closes it when done. The three
 * write methods are synchronized on the instance and wrap each change in a transaction. A failing
 * statement there is printed and rolled back, not rethrown.
 */
package cn.m4399.recharge.provider.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.ContextProvider;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OrderDatabase {

    /**
     * Order lifetime in milliseconds; the setting is multiplied as hours, so 24 gives
     * 24*60*60*1000 = 86,400,000.
     */
    private final int lifeTime = (RechargeSettings.getSettings().getPorderLifeTime() * 60 * 60 * 1000);

    // Create a new table.
    private final String createTableSql = "CREATE TABLE " + OrderTable.tableName + " ("
            + "uid" + " VARCHAR(32), "
            + "uname" + " VARCHAR(64), "
            + "gname" + " VARCHAR, "
            + "gunion" + " VARCHAR(16), "
            + "server" + " VARCHAR(8), "
            + "ctype" + " VARCHAR(8), "
            + "mark" + " VARCHAR(32), "
            + "pmoney" + " VARCHAR(8), "
            + "subject" + " VARCHAR, "
            + "ptime" + " VARCHAR(64), "
            + "porder" + " VARCHAR(32) PRIMARY KEY, "
            + "state" + " INTEGER)";

    // Insert a new order to table.
    private final String insertSql = "INSERT OR IGNORE INTO " + OrderTable.tableName + " VALUES "
            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // Select all orders from table.
    private final String selectAllSql = "SELECT * FROM " + OrderTable.tableName;
    /**
     * Newest orders come first; queryOrders appends this after whatever WHERE clause it is given.
     */
    private final String orderByClause = "ORDER BY ptime DESC";

    // The file to storage orders.
    private final File databaseFile;

    /**
     * Fixed for the object's life; when false, every write does nothing and every query returns
     * null.
     */
    private final boolean ready;

    /**
     * Fair read-write lock around the open calls: read opens may overlap each other, while a write
     * open excludes all other opens.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(true);
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();

    /**
     * Throws SQLException when no file can be resolved; a failed open only leaves ready false.
     */
    public OrderDatabase(String dbName) {
        databaseFile = getDatabaseFile(dbName);

        if (databaseFile == null) {
            throw new SQLException("Create order database failed!");
        }

        ready = initDatabase();
    }

    private boolean initDatabase() {
        boolean isReady = false;

        SQLiteDatabase db = openForWrite();
        if (db != null && db.isOpen()) {
            // If the table is existed, remove all expired orders, or create a new table.
            Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name from sqlite_master WHERE tbl_name = '" + OrderTable.tableName + "'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Remove expired orders.
                    String time = String.valueOf(System.currentTimeMillis() - lifeTime);
                    int num = db.delete(OrderTable.tableName, "ptime<?", new String[] { time });
                    FtnnLog.v("OrderTransactionImpl", "Remove" + num + " expired order: ");
                } else {
                    db.execSQL(createTableSql);
                }

                cursor.close();
            } else {
                // A null cursor is treated like a missing table.
                db.execSQL(createTableSql);
            }

            db.close();
            // Reached only once a handle opened and the table is known to exist.
            isReady = true;
        }

        FtnnLog.v("OrderTransactionImpl", "paySDK.db is ready?: " + isReady);
        return isReady;
    }

    /**
     * order.toArray() must yield twelve values in the column order of createTableSql; a porder
     * already stored is skipped by INSERT OR IGNORE, not reported.
     */
    public synchronized void insertOrder(HistoryOrder order) {
        SQLiteDatabase db = openForWrite();

        if (isReady(db)) {
            db.beginTransaction();
            try {
                db.execSQL(insertSql, order.toArray());
                FtnnLog.d("OrderTransactionImpl", "Add a new order: " + order);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            db.close();
        }
    }

    /**
     * Deletes by primary key; an unknown porder deletes nothing and raises no error.
     */
    public synchronized void deleteOrder(String porder) {
        SQLiteDatabase db = openForWrite();

        if (isReady(db)) {
            db.beginTransaction();
            try {
                FtnnLog.v("OrderTransactionImpl", "Delete an order: " + porder);
                db.delete(OrderTable.tableName, "porder=?", new String[] { porder });
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            db.close();
        }
    }

    /**
     * Returns null when the database is not ready or no cursor comes back; otherwise returns an
     * array sized to the row count, possibly empty, in ptime-descending order.
     */
    private HistoryOrder[] queryOrders(String sqlWhereClause, String[] selectionArgs) {
        HistoryOrder[] orders = null;

        SQLiteDatabase db = openForRead();

        // With an empty clause this gives "SELECT * FROM table  ORDER BY ptime DESC"; the extra
        // space is harmless.
        String sqlQueryOrdersByState = selectAllSql + " " + sqlWhereClause + " " + orderByClause;

        if (isReady(db)) {
            Cursor cursor = db.rawQuery(sqlQueryOrdersByState, selectionArgs);
            if (cursor != null) {
                orders = new HistoryOrder[cursor.getCount()];

                int i = 0;
                while (cursor.moveToNext()) {
                    // Columns are looked up by name, so the field mapping does not depend on the
                    // table's column order.
                    orders[i] = new HistoryOrder(cursor.getString(cursor.getColumnIndex("uid")),
                            cursor.getString(cursor.getColumnIndex("uname")),
                            cursor.getString(cursor.getColumnIndex("gname")),
                            cursor.getString(cursor.getColumnIndex("gunion")),
                            cursor.getString(cursor.getColumnIndex("server")),
                            cursor.getString(cursor.getColumnIndex("ctype")),
                            cursor.getString(cursor.getColumnIndex("mark")),
                            cursor.getString(cursor.getColumnIndex("pmoney")),
                            cursor.getString(cursor.getColumnIndex("subject")),
                            cursor.getString(cursor.getColumnIndex("ptime")),
                            cursor.getString(cursor.getColumnIndex("porder")),
                            cursor.getInt(cursor.getColumnIndex("state")));
                    ++i;
                }
                cursor.close();
            }

            db.close();
        }

        return orders;
    }

    public HistoryOrder[] queryAllOrders() {
        return queryOrders("", null);
    }

    public HistoryOrder[] queryOrdersByState(PayState state) {
        // The id is written into the SQL text, e.g. id 2 gives "WHERE state=2", so selectionArgs
        // stays null.
        String sqlQueryOrdersByState = "WHERE state=" + state.getId();
        return queryOrders(sqlQueryOrdersByState, null);
    }

    /**
     * Sets only the state column of the row matching porder; matching no row is not an error.
     */
    public synchronized void updateState(String porder, int state) {
        SQLiteDatabase db = openForWrite();

        if (isReady(db)) {
            ContentValues value = new ContentValues();
            value.put("state", state);

            db.beginTransaction();
            try {
                db.update(OrderTable.tableName, value, "porder=?", new String[] { porder });
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            db.close();
        }
    }

    private boolean isReady(SQLiteDatabase db) {
        if (ready && db != null && db.isOpen()) {
            return true;
        }

        return false;
    }

    /**
     * Prefers the external file from FtnnIOUtils and falls back to the app's database path when
     * that is null.
     */
    private File getDatabaseFile(String dbName) {
        Context context = ContextProvider.getAppContext();
        File file = FtnnIOUtils.getExternalFile(dbName);

        if (file == null) {
            file = context.getDatabasePath(dbName);
        }

        return file;
    }

    /**
     * Each call returns a fresh open handle that the caller must close.
     */
    private SQLiteDatabase openForRead() {
        readLock.lock();
        try {
            return SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        } finally {
            readLock.unlock();
        }

    }

    /**
     * Same open as openForRead but under the exclusive write lock.
     */
    private SQLiteDatabase openForWrite() {
        writeLock.lock();
        try {
            return SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        } finally {
            writeLock.unlock();
        }
    }
}
