/*
 * Maps VPNProfile objects to the VPNPROFILE table for greenDAO, keyed by the id string. Each
 * Property's ordinal is its column index. The table, the bindValues positions (ordinal plus 1) and
 * the cursor reads (offset plus ordinal) all follow the same twelve-column order, so adding or
 * moving a field means changing all of them together. Strings may be null and are written as NULL;
 * the two booleans and three numbers are primitives kept in NOT NULL INTEGER columns. DaoMaster
 * calls createTable and dropTable, and AbstractDao calls the other methods.
 */
package cn.jalterex.cloudconnect.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VPNProfileDao extends AbstractDao<VPNProfile, String> {
    public static final String TABLENAME = "VPNPROFILE";
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal must equal the column's position in createTable.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Server = new Property(2, String.class, "server", false, "SERVER");
        public final static Property Realm = new Property(3, String.class, "realm", false, "REALM");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        /**
         * Declared with boolean.class, but the column is INTEGER, so these values travel as 1 and
         * 0.
         */
        public final static Property Isautopassword = new Property(7, boolean.class, "isautopassword", false, "ISAUTOPASSWORD");
        public final static Property Openchat = new Property(8, boolean.class, "openchat", false, "OPENCHAT");
        public final static Property RealmType = new Property(9, int.class, "realmType", false, "REALM_TYPE");
        public final static Property RealmFlags = new Property(10, int.class, "realmFlags", false, "REALM_FLAGS");
        public final static Property Last_modified = new Property(11, long.class, "last_modified", false, "LAST_MODIFIED");
    }

    public VPNProfileDao(DaoConfig config) {
        super(config);
    }

    public VPNProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, an existing VPNPROFILE table makes execSQL throw;
        // OpenHelper.onCreate passes false because the database is new at that point.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order below is the contract with bindValues and readEntity: ID is column 0
        // and LAST_MODIFIED is column 11.
        db.execSQL("CREATE TABLE " + constraint + "\"VPNPROFILE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SERVER\" TEXT," + // 2: server
                "\"REALM\" TEXT," + // 3: realm
                "\"USERNAME\" TEXT," + // 4: username
                "\"PASSWORD\" TEXT," + // 5: password
                "\"TYPE\" TEXT," + // 6: type
                "\"ISAUTOPASSWORD\" INTEGER NOT NULL," + // 7: isautopassword
                "\"OPENCHAT\" INTEGER NOT NULL," + // 8: openchat
                "\"REALM_TYPE\" INTEGER NOT NULL," + // 9: realmType
                "\"REALM_FLAGS\" INTEGER NOT NULL," + // 10: realmFlags
                "\"LAST_MODIFIED\" INTEGER NOT NULL);"); // 11: last_modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Example: ifExists true gives DROP TABLE IF EXISTS "VPNPROFILE", which does nothing when
        // the table is missing, while false makes a missing table throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VPNPROFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VPNProfile entity) {
        // Clearing resets every position to NULL. A null string field below is skipped, so it is
        // written as NULL instead of keeping the value a reused statement held for an earlier
        // entity.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 NULL, which the NOT NULL primary key refuses, so an id
            // must be set before inserting.
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(3, server);
        }

        String realm = entity.getRealm();
        if (realm != null) {
            stmt.bindString(4, realm);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
        // Positions 8 to 12 are always bound because their columns are NOT NULL. Example:
        // isautopassword true binds 1 at position 8; readEntity reads that 1 back from offset plus
        // 7 and turns it into true.
        stmt.bindLong(8, entity.getIsautopassword() ? 1L: 0L);
        stmt.bindLong(9, entity.getOpenchat() ? 1L: 0L);
        stmt.bindLong(10, entity.getRealmType());
        stmt.bindLong(11, entity.getRealmFlags());
        stmt.bindLong(12, entity.getLast_modified());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VPNProfile entity) {
        // Binds exactly like the DatabaseStatement version above, but for the platform
        // SQLiteStatement. The two must stay identical, or rows written through one path would
        // differ from rows written through the other.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(3, server);
        }

        String realm = entity.getRealm();
        if (realm != null) {
            stmt.bindString(4, realm);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
        stmt.bindLong(8, entity.getIsautopassword() ? 1L: 0L);
        stmt.bindLong(9, entity.getOpenchat() ? 1L: 0L);
        stmt.bindLong(10, entity.getRealmType());
        stmt.bindLong(11, entity.getRealmFlags());
        stmt.bindLong(12, entity.getLast_modified());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the ID column, at offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public VPNProfile readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so a row starting at column 0
        // has REALM_TYPE at column 9. Strings are checked with isNull so that NULL becomes null;
        // the primitive columns are read directly because they are NOT NULL.
        VPNProfile entity = new VPNProfile(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // server
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // realm
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // password
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
            cursor.getShort(offset + 7) != 0, // isautopassword
            cursor.getShort(offset + 8) != 0, // openchat
            cursor.getInt(offset + 9), // realmType
            cursor.getInt(offset + 10), // realmFlags
            cursor.getLong(offset + 11) // last_modified
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VPNProfile entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRealm(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsautopassword(cursor.getShort(offset + 7) != 0);
        entity.setOpenchat(cursor.getShort(offset + 8) != 0);
        entity.setRealmType(cursor.getInt(offset + 9));
        entity.setRealmFlags(cursor.getInt(offset + 10));
        entity.setLast_modified(cursor.getLong(offset + 11));
    }

    @Override
    protected final String updateKeyAfterInsert(VPNProfile entity, long rowId) {
        // Keys are the id strings, so the SQLite rowId from the insert is not used as the key.
        return entity.getId();
    }

    @Override
    public String getKey(VPNProfile entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VPNProfile entity) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run UPDATE statements for these entities.
        return true;
    }

}
