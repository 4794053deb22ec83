package cn.pelderix.meetoftuhao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（meet.db）：userinfo 表缓存聊天对象的昵称和头像（UserInfoDao）
 */
public class AppDbHelper extends SQLiteOpenHelper {

    public AppDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo ("
                + "user_id TEXT PRIMARY KEY, "
                + "user_name TEXT, "
                + "user_head TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS userinfo");
        onCreate(db);
    }
}
