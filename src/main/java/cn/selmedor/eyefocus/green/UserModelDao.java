/*
 * Maps UserModel objects to rows of the USER_MODEL table for greenDAO. The static methods create
 * and drop the table, the two bindValues overloads write an entity into a statement, and
 * readEntity and readKey rebuild one from a cursor. Column positions tie these together: a
 * property with ordinal n is bound at parameter n + 1 and read at cursor offset + n. Adding or
 * reordering a column therefore means changing Properties, createTable, both bindValues and both
 * readEntity together. Only bgList goes through StringConverter, which flattens the list into one
 * TEXT value.
 */
package cn.selmedor.eyefocus.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.selmedor.eyefocus.manager.StringConverter;
import cn.selmedor.eyefocus.model.UserModel;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserModelDao extends AbstractDao<UserModel, Long> {

    public static final String TABLENAME = "USER_MODEL";

    /** Column properties of {@link UserModel}. */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal and its last is the SQL column
         * name. The ordinal must match the column order in createTable, because binding and
         * reading use it as a position. Id is the only primary key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public static final Property DisplayBg = new Property(2, String.class, "displayBg", false, "DISPLAY_BG");
        public static final Property HeadMan = new Property(3, String.class, "headMan", false, "HEAD_MAN");
        public static final Property NameMan = new Property(4, String.class, "nameMan", false, "NAME_MAN");
        public static final Property HeadGirl = new Property(5, String.class, "headGirl", false, "HEAD_GIRL");
        public static final Property NameGirl = new Property(6, String.class, "nameGirl", false, "NAME_GIRL");
        /**
         * StartTime, IsComplete and IsTop use primitive types, so their columns are NOT NULL and
         * they are bound and read without null checks.
         */
        public static final Property StartTime = new Property(7, long.class, "startTime", false, "START_TIME");
        public static final Property SortType = new Property(8, String.class, "sortType", false, "SORT_TYPE");
        public static final Property IsComplete = new Property(9, boolean.class, "isComplete", false, "IS_COMPLETE");
        public static final Property IsTop = new Property(10, long.class, "isTop", false, "IS_TOP");
        public static final Property BgList = new Property(11, String.class, "bgList", false, "BG_LIST");
    }

    /**
     * One converter serves both bindValues overloads and both readEntity overloads, so lists are
     * written and read with the same separator.
     */
    private final StringConverter bgListConverter = new StringConverter();

    public UserModelDao(DaoConfig config) {
        super(config);
    }

    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, both the table and the index get IF NOT EXISTS, so running
        // this against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id uses AUTOINCREMENT, so SQLite never reuses a deleted row's id. The statement after
        // this one adds a unique index on PHONE, which makes inserting a second row with an equal
        // non-null phone fail.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE\" TEXT," + // 1: phone
                "\"DISPLAY_BG\" TEXT," + // 2: displayBg
                "\"HEAD_MAN\" TEXT," + // 3: headMan
                "\"NAME_MAN\" TEXT," + // 4: nameMan
                "\"HEAD_GIRL\" TEXT," + // 5: headGirl
                "\"NAME_GIRL\" TEXT," + // 6: nameGirl
                "\"START_TIME\" INTEGER NOT NULL ," + // 7: startTime
                "\"SORT_TYPE\" TEXT," + // 8: sortType
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 9: isComplete
                "\"IS_TOP\" INTEGER NOT NULL ," + // 10: isTop
                "\"BG_LIST\" TEXT);"); // 11: bgList
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_USER_MODEL_PHONE ON \"USER_MODEL\"" +
                " (\"PHONE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, UserModel entity) {
        // Clearing first matters because null fields are skipped below. Without it, a value bound
        // for the previous entity on this reused statement would be written instead of NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, which lets SQLite assign the next AUTOINCREMENT value
        // on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }

        String displayBg = entity.getDisplayBg();
        if (displayBg != null) {
            stmt.bindString(3, displayBg);
        }

        String headMan = entity.getHeadMan();
        if (headMan != null) {
            stmt.bindString(4, headMan);
        }

        String nameMan = entity.getNameMan();
        if (nameMan != null) {
            stmt.bindString(5, nameMan);
        }

        String headGirl = entity.getHeadGirl();
        if (headGirl != null) {
            stmt.bindString(6, headGirl);
        }

        String nameGirl = entity.getNameGirl();
        if (nameGirl != null) {
            stmt.bindString(7, nameGirl);
        }
        stmt.bindLong(8, entity.getStartTime());

        String sortType = entity.getSortType();
        if (sortType != null) {
            stmt.bindString(9, sortType);
        }
        // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(10, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsTop());
 
        // The list is stored in BG_LIST as one string; for example, [a, b] is written as a><b><.
        List<String> bgList = entity.getBgList();
        if (bgList != null) {
            stmt.bindString(12, bgListConverter.convertToDatabaseValue(bgList));
        }
    }

    /**
     * These are the same bindings as the DatabaseStatement overload above, applied to a raw
     * Android SQLiteStatement. The two must stay identical, or stored rows would differ depending
     * on which statement type is used.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, UserModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String displayBg = entity.getDisplayBg();
        if (displayBg != null) {
            stmt.bindString(3, displayBg);
        }
 
        String headMan = entity.getHeadMan();
        if (headMan != null) {
            stmt.bindString(4, headMan);
        }
 
        String nameMan = entity.getNameMan();
        if (nameMan != null) {
            stmt.bindString(5, nameMan);
        }
 
        String headGirl = entity.getHeadGirl();
        if (headGirl != null) {
            stmt.bindString(6, headGirl);
        }
 
        String nameGirl = entity.getNameGirl();
        if (nameGirl != null) {
            stmt.bindString(7, nameGirl);
        }
        stmt.bindLong(8, entity.getStartTime());
 
        String sortType = entity.getSortType();
        if (sortType != null) {
            stmt.bindString(9, sortType);
        }
        stmt.bindLong(10, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsTop());
 
        List<String> bgList = entity.getBgList();
        if (bgList != null) {
            stmt.bindString(12, bgListConverter.convertToDatabaseValue(bgList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull so that a NULL cell becomes a Java null; a
        // NULL BG_LIST never reaches the converter. The NOT NULL columns at offset + 7, + 9 and +
        // 10 go straight into primitive parameters.
        UserModel entity = new UserModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayBg
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headMan
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nameMan
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // headGirl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nameGirl
            cursor.getLong(offset + 7), // startTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sortType
            cursor.getShort(offset + 9) != 0, // isComplete
            cursor.getLong(offset + 10), // isTop
            cursor.isNull(offset + 11) ? null : bgListConverter.convertToEntityProperty(cursor.getString(offset + 11)) // bgList
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        // Fills an existing entity in place, using the same column mapping as the
        // constructor-based readEntity above, so any column change must be made in both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayBg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadMan(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameMan(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeadGirl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNameGirl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartTime(cursor.getLong(offset + 7));
        entity.setSortType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsComplete(cursor.getShort(offset + 9) != 0);
        entity.setIsTop(cursor.getLong(offset + 10));
        entity.setBgList(cursor.isNull(offset + 11) ? null : bgListConverter.convertToEntityProperty(cursor.getString(offset + 11)));
     }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(UserModel entity) {
        // True only once the entity has an id, for example after an insert has run
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // Copies the new row id into the entity after an insert, so a later update or delete of
        // the same object targets that row. For example, an entity inserted with a null id that
        // becomes row 7 gets id 7.
        entity.setId(rowId);
        return rowId;
    }

}
