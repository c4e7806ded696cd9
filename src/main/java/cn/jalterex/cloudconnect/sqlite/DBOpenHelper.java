package cn.jalterex.cloudconnect.sqlite;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import cn.jalterex.cloudconnect.database.entity.DaoMaster;

/**
 * The app's greenDAO helper: creates the tables that are missing on an upgrade and keeps the
 * stored VPN profiles.
 */
public class DBOpenHelper extends DaoMaster.DevOpenHelper {

    public DBOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
