/*
 * greenDAO DAO that stores VPNServerRecord in table VPNSERVER_RECORD, whose single TEXT column
 * SERVER is the primary key. Static methods create and drop the table. The bind methods write an
 * entity's server into statement parameter 1, and the read methods take it from the cursor column
 * at the given offset. The server string doubles as the entity key, so a SQLite row id plays no
 * part.
 */
package cn.jalterex.cloudconnect.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VPNServerRecordDao extends AbstractDao<VPNServerRecord, String> {
    public static final String TABLENAME = "VPNSERVER_RECORD";
    public static class Properties {
        /**
         * Ordinal 0 matches the offset + 0 column reads and bind parameter 1 below; true marks the
         * column as the primary key.
         */
        public final static Property Server = new Property(0, String.class, "server", true, "SERVER");
    }

    public VPNServerRecordDao(DaoConfig config) {
        super(config);
    }
    
    public VPNServerRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }




    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VPNSERVER_RECORD\" (" +
                "\"SERVER\" TEXT PRIMARY KEY NOT NULL );"); // 0: server
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VPNSERVER_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VPNServerRecord entity) {
        // Clearing first stops a value from the previous entity carrying over. A null server then
        // leaves parameter 1 unbound, that is NULL, which the NOT NULL key column rejects.
        stmt.clearBindings();
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(1, server);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VPNServerRecord entity) {
        stmt.clearBindings();
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(1, server);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public VPNServerRecord readEntity(Cursor cursor, int offset) {
        VPNServerRecord entity = new VPNServerRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // server
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VPNServerRecord entity, int offset) {
        entity.setServer(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(VPNServerRecord entity, long rowId) {
        // The key is the text column, so the row id from the insert is ignored and the entity is
        // left unchanged.
        return entity.getServer();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VPNServerRecord entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getServer();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VPNServerRecord entity) {
        return entity.getServer() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
