/*
 * Caches chat user details (id, name, portrait) in the SQLite table "userinfo", keyed by user_id.
 * saveUserInfo checks existence with a count query, then inserts a new row or delegates to
 * updateUserInfo. queryUserInfo rebuilds a UserInfo from the stored row, or returns null.
 */
package cn.pelderix.meetoftuhao.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.pelderix.meetoftuhao.utils.Logger;

import frame.db.DatabaseManager;

import io.rong.imlib.model.UserInfo;

public class UserInfoDao extends DatabaseManager {

    //保存或更新用户信息
    public static long saveUserInfo(UserInfo userInfo) {
        // The return value differs by branch: the update branch gives the number of rows changed,
        // and the insert branch gives the new row id (-1 on failure).
        if (isUserExists(userInfo)) {
            Logger.d("更新","更新");
            return updateUserInfo(userInfo);
        } else {
            Logger.d("新增","新增");
            ContentValues values = new ContentValues();
            values.put("user_id", userInfo.getUserId());
            values.put("user_name", userInfo.getName());
            // The portrait URI must be non-null. It is stored URL-decoded and parsed back into a
            // Uri when read.
            values.put("user_head", Uri.decode(userInfo.getPortraitUri().toString()));
            return getDatabase().insert("userinfo", null, values);
        }
    }

    //更新用户信息
    public static long updateUserInfo(UserInfo userInfo) {
        // This repeats the existence check, so a save of a known user runs the count query twice.
        // An absent user yields -1.
        if (isUserExists(userInfo)) {
            ContentValues values = new ContentValues();
            values.put("user_id", userInfo.getUserId());
            values.put("user_name", userInfo.getName());
            values.put("user_head", Uri.decode(userInfo.getPortraitUri().toString()));
            // Every row with this user_id is updated, duplicates included.
            return getDatabase().update("userinfo", values, "user_id=? ", new String[]{userInfo.getUserId()});
        }
        return -1;
    }

    //根据userId查找用户信息
    public static UserInfo queryUserInfo(String userId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("userinfo", new String[]{"user_id", "user_name", "user_head"},
                "user_id=?  ", new String[]{userId}, null, null, null);
        // Only the first matching row is used; no row means null.
        if (cursor.getCount() != 0 && cursor.moveToFirst()){
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndex("user_name"));
            String head = cursor.getString(cursor.getColumnIndex("user_head"));
            UserInfo userInfo = new UserInfo(userId, name, Uri.parse(head));
            closeCursor(cursor);
            return userInfo;
        }
        closeCursor(cursor);
        return null;
    }

    //根据userId判断用户是否存在
    public static boolean isUserExists(UserInfo userInfo) {
        SQLiteDatabase db = getDatabase();
        // count(user_id) always yields exactly one row, so the answer is in column 0: 0 means
        // absent.
        Cursor cursor = db.query("userinfo", new String[]{"count(user_id)"},
                "user_id=?  ", new String[]{userInfo.getUserId()}, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                 if (cursor.moveToPosition(0)){
                     if (cursor.getInt(0) > 0) {
                         closeCursor(cursor);
                         return true;
                     } else {
                         closeCursor(cursor);
                         return false;
                     }
                 }
        }
        closeCursor(cursor);
        return false;
    }
}
