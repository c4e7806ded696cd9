package cn.jalterex.cloudconnect.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of the app's earlier versions, whose vpn_pro_info table DBDao reads once
 * to move the profiles into the greenDAO store. A fresh install has no such table.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "vpn_pro.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
