/*
 * Keeps one shared handle on the writable history_db SQLite database and works on its History
 * table, where each row is an auto-assigned id plus one JSON string. add inserts a row, update and
 * delete target a row by id, and getAll returns every row newest first as HistoryItem objects. The
 * first Context given to getInstance opens the database; later contexts are ignored.
 */
package cn.fenvaro.tools.soundmeter.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.fenvaro.tools.soundmeter.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao {
    private SQLiteDatabase db;

    private static HistoryDao instance;

    private HistoryDao(Context context) {
        HistoryOpenHelper helper = new HistoryOpenHelper(context, "history_db", null, 1);
        // The first open runs HistoryOpenHelper.onCreate, which creates the table; the connection
        // stays open for the lifetime of the instance.
        db = helper.getWritableDatabase();
    }

    public static synchronized HistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDao(context);
        }

        return instance;
    }

    public void add(HistoryItem item) {
        // A null item is skipped, and the id column is left for the database to fill.
        if (item != null) {
            ContentValues values = new ContentValues();
            values.put("historyJson",item.getHistoryJson());
            db.insert("History", null, values);
        }
    }

    public void update(int id, HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("historyJson",item.getHistoryJson());
        db.update("History", values, "id=?", new String[]{String.valueOf(id)});
    }

    public List<HistoryItem> getAll() {
        List<HistoryItem> items = new ArrayList<>();
        // Ordering by id desc lists the most recent inserts first, since autoincrement ids only
        // grow.
        @SuppressLint("Recycle") Cursor cursor = db.query("History", null, null, null, null, null, "id desc");
        // An empty table fails moveToFirst, which gives an empty list.
        if (cursor.moveToFirst()) {
            do {

                HistoryItem historyItem = new HistoryItem();
                historyItem.setRecordId(cursor.getInt(cursor.getColumnIndex("id")));
                historyItem.setHistoryJson(cursor.getString(cursor.getColumnIndex("historyJson")));

                items.add(historyItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    public void delete(int id) {
        db.delete("History", "id=?", new String[]{String.valueOf(id)});
    }
}
