/*
 * Creates the History table when the database file is first opened; onUpgrade leaves an existing
 * table untouched.
 */
package cn.fenvaro.tools.soundmeter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class HistoryOpenHelper extends SQLiteOpenHelper {
    public HistoryOpenHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows; historyJson holds JSON
        // that HistoryUtils parses as a RecordItem.
        String strCreate = "create table History (id integer primary key autoincrement, historyJson text)";
        sqLiteDatabase.execSQL(strCreate);
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
