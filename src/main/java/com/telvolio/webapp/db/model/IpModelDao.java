/*
 * greenDAO data-access object that creates and drops the IP_MODEL table and converts IpModel
 * objects to and from its rows. Writes go through bindValues, which fills a prepared statement's
 * positional parameters. Reads go through readKey and readEntity, which take columns at fixed
 * offsets from a cursor start. After an insert, the base class calls updateKeyAfterInsert so the
 * entity carries its new row id. The property ordinals, the column order in createTable, the bind
 * indexes (1-based) and the cursor offsets (0-based) all follow the same order: id, hots,
 * operator, match.
 */
package com.telvolio.webapp.db.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IP_MODEL" (written in the style greenDAO generates).
 */
public class IpModelDao extends AbstractDao<IpModel, Long> {

    public static final String TABLENAME = "IP_MODEL";

    /**
     * Properties of entity IpModel.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark _id as the primary key. Each ordinal equals the cursor
         * offset that readEntity uses for that column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Hots = new Property(1, String.class, "hots", false, "HOTS");
        public final static Property Operator = new Property(2, int.class, "operator", false, "OPERATOR");
        public final static Property Match = new Property(3, String.class, "match", false, "MATCH");
    }

    public IpModelDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"IP_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HOTS\" TEXT," + // 1: hots
                "\"OPERATOR\" INTEGER NOT NULL ," + // 2: operator
                "\"MATCH\" TEXT);"); // 3: match
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IP_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IpModel entity) {
        // Prepared statements are reused across entities. Without clearing, a null field would
        // keep the previous entity's bound value instead of being inserted as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite stores NULL and AUTOINCREMENT assigns
        // the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String hots = entity.getHots();
        if (hots != null) {
            stmt.bindString(2, hots);
        }
        // Bound unconditionally because the int can't be null and the OPERATOR column is NOT NULL.
        stmt.bindLong(3, entity.getOperator());
        String match = entity.getMatch();
        if (match != null) {
            stmt.bindString(4, match);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IpModel entity) {
        // Wraps the raw Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 0 is the _id column; a NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IpModel readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, reading columns offset+0 through offset+3. For
        // example, with offset 2 the id comes from cursor column 2 and match from column 5.
        return new IpModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hots
                cursor.getInt(offset + 2), // operator
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // match
        );
    }

    @Override
    public void readEntity(Cursor cursor, IpModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHots(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read without a null check because the column can't hold NULL.
        entity.setOperator(cursor.getInt(offset + 2));
        entity.setMatch(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(IpModel entity, long rowId) {
        // Copies the rowId SQLite returned into the entity, so the caller's object has its id
        // after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IpModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IpModel entity) {
        // A null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class update existing rows of this table.
        return true;
    }
}
