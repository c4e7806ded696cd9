/*
 * Reads stored VPN profiles from an SQLite table through DBHelper and turns each row into a
 * VPNProfile. First it checks sqlite_master to confirm the table exists. After reading, every row
 * of the table is deleted, so a second call returns an empty list unless rows are inserted again.
 */
package cn.jalterex.cloudconnect.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.tools.UUUtils;

import java.util.ArrayList;
import java.util.List;

public class DBDao {
    DBHelper dbOpenHelper;

    public DBDao(Context context) {
        super();
        dbOpenHelper = new DBHelper(context);
    }

    public List<VPNProfile> findAll() {
        List<VPNProfile> vpnProfileList = new ArrayList<VPNProfile>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // When the table does not exist, no query runs and an empty list is returned.
        if (isTableExsit(db, "vpn_pro_info")) {
            Cursor cursor = db.rawQuery("select * from vpn_pro_info", null);
            while (cursor.moveToNext()) {
                // These defaults stand when a column is absent: name is "name", the other strings
                // are empty, and both flags are false. getColumnIndex returns -1 for a missing
                // column, so each read is guarded.
                String name = "name";
                String realm = "";
                String username = "";
                String password = "";
                String baseurl = "";
                String uuid = "";
                boolean isautopassword = false;
                boolean isopenchat = false;
                if (cursor.getColumnIndex("name") >= 0) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }
                if (cursor.getColumnIndex("realm") >= 0) {
                    realm = cursor.getString(cursor.getColumnIndex("realm"));
                }
                if (cursor.getColumnIndex("username") >= 0) {
                    username = cursor.getString(cursor.getColumnIndex("username"));
                }
                if (cursor.getColumnIndex("password") >= 0) {
                    password = cursor.getString(cursor.getColumnIndex("password"));
                }
                if (cursor.getColumnIndex("baseurl") >= 0) {
                    baseurl = cursor.getString(cursor.getColumnIndex("baseurl"));
                }
                if (cursor.getColumnIndex("uuid") >= 0) {
                    uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                }
                if (cursor.getColumnIndex("autopassword") >= 0) {
                    // Only the exact string "1" gives true; "0", "true" or a null cell give false.
                    isautopassword = "1".equals(cursor.getString(cursor.getColumnIndex("autopassword"))) ? true : false;
                }
                if (cursor.getColumnIndex("autochat") >= 0) {
                    isopenchat = "1".equals(cursor.getString(cursor.getColumnIndex("autochat"))) ? true : false;
                }

                VPNProfile vpnProfile = new VPNProfile();
                vpnProfile.setUsername(username);
                vpnProfile.setName(name);
                vpnProfile.setRealm(realm);
                vpnProfile.setType("private");
                // The id comes from UUUtils.getUUID rather than from the row, and type is fixed to
                // "private".
                vpnProfile.setId(UUUtils.getUUID());
                // The server is plain concatenation: a checkUrl result "A/" and a uuid "b" give
                // "A/b".
                vpnProfile.setServer(UUUtils.checkUrl(baseurl) + uuid);
                // The password is copied only when autopassword is off; otherwise the profile
                // keeps VPNProfile's own default.
                if (!isautopassword) {
                    vpnProfile.setPassword(password);
                }
                vpnProfile.setIsautopassword(isautopassword);
                vpnProfile.setOpenchat(isopenchat);
                Log.e("name", name);
                vpnProfileList.add(vpnProfile);
            }
            cursor.close();
            // Runs after every row has been read and the cursor closed. A null where clause
            // removes all rows but keeps the table.
            db.delete("vpn_pro_info", null, null);
        }
        return vpnProfileList;
    }

    //判断数据库中是否存在表
    public boolean isTableExsit(SQLiteDatabase db, String tableName) {
        boolean isexist = false;

        //sql语句
        String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
        // count(*) returns one row, so moveToFirst succeeds and count is above 0 only when a table
        // of that exact name exists. The name is passed as a bound argument.
        Cursor cursor = db.rawQuery(sql, new String[]{tableName});
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                isexist = true;
            }
        }
        cursor.close();
        return isexist;

    }
}
