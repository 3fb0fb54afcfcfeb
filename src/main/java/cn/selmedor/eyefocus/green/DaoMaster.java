/*
 * Central entry point for the database schema: it registers the EventModel and UserModel DAO
 * classes, hands out DaoSession objects that share its database and DAO configs, and creates or
 * drops both tables. The nested helpers run table creation when the database file is first
 * created, and DevOpenHelper wipes and recreates every table whenever the stored version differs
 * from SCHEMA_VERSION.
 */
package cn.selmedor.eyefocus.green;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	/** Schema version for this database. */
	public static final int SCHEMA_VERSION = 1;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(Database db, boolean ifNotExists) {
		EventModelDao.createTable(db, ifNotExists);
		UserModelDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(Database db, boolean ifExists) {
		EventModelDao.dropTable(db, ifExists);
		UserModelDao.dropTable(db, ifExists);
	}

	/** Opens the named database through a DevOpenHelper and returns a new session on it. */
	public static DaoSession newDevSession(Context context, String dbName) {
		// Opening through DevOpenHelper means a version change erases data; getWritableDb creates
		// the file on first use, which runs onCreate and builds both tables.
		DevOpenHelper helper = new DevOpenHelper(context, dbName);
		Database db = helper.getWritableDb();
		DaoMaster daoMaster = new DaoMaster(db);
		return daoMaster.newSession();
	}

	public DaoMaster(SQLiteDatabase db) {
		this(new StandardDatabase(db));
	}

	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		// Registration fills daoConfigMap, and DaoSession looks up exactly these two classes
		// there; leaving one out makes the lookup return null and the session constructor fail
		// when it clones that config.
		registerDaoClass(EventModelDao.class);
		registerDaoClass(UserModelDao.class);
	}

	@Override
	public DaoSession newSession() {
		// Session scope means each session caches its own loaded entities, so loading the same key
		// twice within one session yields the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	/**
	 * Creates all tables when the database is created.
	 */
	public static abstract class OpenHelper extends DatabaseOpenHelper {

		public OpenHelper(Context context, String name) {
			super(context, name, SCHEMA_VERSION);
		}

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false is used because onCreate only runs for a freshly created file, where neither
			// table can already exist.
			createAllTables(db, false);
		}
	}

	/**
	 * WARNING: Drops all tables on upgrade and recreates them, so existing data is lost.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name) {
			super(context, name);
		}

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// ifExists is true so the drop does not fail when a table is already missing; onCreate
			// then rebuilds both tables empty.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

}
