/*
 * Maps EventModel objects to the EVENT_MODEL table: createTable and dropTable manage the schema,
 * the two bindValues methods copy an entity into insert or update parameters, and the readEntity
 * methods rebuild one from a cursor row. All of these rely on one fixed column order, id first and
 * theme last, shared by the Properties ordinals, the CREATE TABLE statement, the 1-based bind
 * indices and the 0-based cursor offsets. After an insert, updateKeyAfterInsert stores the new row
 * id back into the entity, which is what hasKey and getKey later report.
 */
package cn.selmedor.eyefocus.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.selmedor.eyefocus.model.EventModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class EventModelDao extends AbstractDao<EventModel, Long> {

	public static final String TABLENAME = "EVENT_MODEL";

	/**
	 * Properties of entity EventModel.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal equals the column's position in the table and in readEntity, and is one
		 * less than its bind index; the true flag marks _id as the primary key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property IsComplete = new Property(1, boolean.class, "isComplete", false, "IS_COMPLETE");
		public final static Property SortId = new Property(2, int.class, "sortId", false, "SORT_ID");
		public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
		public final static Property EventName = new Property(4, String.class, "eventName", false, "EVENT_NAME");
		public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
		public final static Property EventTime = new Property(6, long.class, "eventTime", false, "EVENT_TIME");
		public final static Property HappenTime = new Property(7, long.class, "happenTime", false, "HAPPEN_TIME");
		public final static Property Theme = new Property(8, String.class, "theme", false, "THEME");
	}


	public EventModelDao(DaoConfig config) {
		super(config);
	}

	public EventModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// An empty constraint makes the statement fail if the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order here must match the Property ordinals; adding a column means updating this
		// statement, both bindValues methods and both readEntity methods together.
		db.execSQL("CREATE TABLE " + constraint + "\"EVENT_MODEL\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"IS_COMPLETE\" INTEGER NOT NULL ," + // 1: isComplete
				"\"SORT_ID\" INTEGER NOT NULL ," + // 2: sortId
				"\"PHONE\" TEXT," + // 3: phone
				"\"EVENT_NAME\" TEXT," + // 4: eventName
				"\"CREATE_TIME\" INTEGER NOT NULL ," + // 5: createTime
				"\"EVENT_TIME\" INTEGER NOT NULL ," + // 6: eventTime
				"\"HAPPEN_TIME\" INTEGER NOT NULL ," + // 7: happenTime
				"\"THEME\" TEXT);"); // 8: theme
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_MODEL\"";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	public final void bindValues(DatabaseStatement stmt, EventModel entity) {
		// Clearing first makes every unbound parameter NULL; otherwise a statement reused after an
		// entity with phone "a" would still bind "a" when the next entity's phone is null.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// With a null id the _id parameter stays NULL, and SQLite assigns the next rowid
			// because _id is INTEGER PRIMARY KEY AUTOINCREMENT.
			stmt.bindLong(1, id);
		}
		// Stored as 1 or 0, which readEntity turns back into a boolean by testing for non-zero.
		stmt.bindLong(2, entity.getIsComplete() ? 1L: 0L);
		stmt.bindLong(3, entity.getSortId());

		String phone = entity.getPhone();
		if (phone != null) {
			stmt.bindString(4, phone);
		}

		String eventName = entity.getEventName();
		if (eventName != null) {
			stmt.bindString(5, eventName);
		}
		// The three time fields are primitive longs, so they are always bound and satisfy the NOT
		// NULL columns; an unset one is stored as 0.
		stmt.bindLong(6, entity.getCreateTime());
		stmt.bindLong(7, entity.getEventTime());
		stmt.bindLong(8, entity.getHappenTime());

		String theme = entity.getTheme();
		if (theme != null) {
			stmt.bindString(9, theme);
		}
	}

	/** @inheritdoc */
	@Override
	public final void bindValues(SQLiteStatement stmt, EventModel entity) {
		// Same binding as the DatabaseStatement version for the raw SQLiteStatement path; both
		// must change together.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getIsComplete() ? 1L: 0L);
		stmt.bindLong(3, entity.getSortId());

		String phone = entity.getPhone();
		if (phone != null) {
			stmt.bindString(4, phone);
		}

		String eventName = entity.getEventName();
		if (eventName != null) {
			stmt.bindString(5, eventName);
		}
		stmt.bindLong(6, entity.getCreateTime());
		stmt.bindLong(7, entity.getEventTime());
		stmt.bindLong(8, entity.getHappenTime());

		String theme = entity.getTheme();
		if (theme != null) {
			stmt.bindString(9, theme);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of the entity's block, so a NULL _id reads as a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public EventModel readEntity(Cursor cursor, int offset) {
		// offset is the cursor column where this entity's columns begin, so the same code reads
		// rows whose columns start later, as in a joined query.
		EventModel entity = new EventModel( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getShort(offset + 1) != 0, // isComplete
				cursor.getInt(offset + 2), // sortId
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // eventName
				cursor.getLong(offset + 5), // createTime
				cursor.getLong(offset + 6), // eventTime
				cursor.getLong(offset + 7), // happenTime
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // theme
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, EventModel entity, int offset) {
		// Refills an existing object in place, with the same column mapping as the constructor
		// above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setIsComplete(cursor.getShort(offset + 1) != 0);
		entity.setSortId(cursor.getInt(offset + 2));
		entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setEventName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCreateTime(cursor.getLong(offset + 5));
		entity.setEventTime(cursor.getLong(offset + 6));
		entity.setHappenTime(cursor.getLong(offset + 7));
		entity.setTheme(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
	}

	/** @inheritdoc */
	@Override
	public final Long updateKeyAfterInsert(EventModel entity, long rowId) {
		// The returned rowId becomes the id because _id is an INTEGER PRIMARY KEY and therefore
		// holds the rowid; an entity inserted with a null id gets, say, 7 set here.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(EventModel entity) {
		// A null entity yields a null key instead of a lookup on it.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	public boolean hasKey(EventModel entity) {
		// False for an entity that has not yet been given an id, such as one not yet inserted.
		return entity.getId() != null;
	}

	/** @inheritdoc */
	@Override
	public final boolean isEntityUpdateable() {
		// true means rows of this table can be updated as well as inserted and deleted.
		return true;
	}

}
