/*
 * Hands out one shared SQLiteDatabase for "meet.db", opening it again through a new AppDbHelper
 * only when none is open.
 */
package frame.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.pelderix.meetoftuhao.database.AppDbHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

public class DatabaseManager {
    private static SQLiteDatabase database;

    public static SQLiteOpenHelper getHelper() {
        return new AppDbHelper(MyApplication.getInstance(), "meet.db", null,1);
    }
    public static SQLiteDatabase getDatabase(){
        if( database!=null&&database.isOpen())
            return database;
        try{
            database = getHelper().getWritableDatabase();
        }
        catch(SQLiteException ex){
            // If a writable database cannot be opened, this falls back to getReadableDatabase.
            database=getHelper().getReadableDatabase();
        }
        return database;
    }

    public static void closeCursor(Cursor c) {
        // Null or already closed cursors are ignored, so cleanup code can call this without
        // checking first.
        if (c == null || c.isClosed())
            return;

        c.close();
    }
}
