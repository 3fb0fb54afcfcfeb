/*
 * Per-session holder of the two DAOs: it copies each DAO config from the master's map, gives each
 * copy an identity scope of the requested type, and registers each DAO against its entity class.
 * clear empties both entity caches without touching the database.
 */
package cn.selmedor.eyefocus.green;

import cn.selmedor.eyefocus.model.EventModel;
import cn.selmedor.eyefocus.model.UserModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig eventModelDaoConfig;
	private final DaoConfig userModelDaoConfig;

	private final EventModelDao eventModelDao;
	private final UserModelDao userModelDao;

	public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>> , DaoConfig> daoConfigMap) {
		super(db);

		// Cloning gives this session its own identity scope instead of sharing the cache in the
		// master's config; the map must contain EventModelDao.class or get returns null here.
		eventModelDaoConfig = daoConfigMap.get(EventModelDao.class).clone();
		eventModelDaoConfig.initIdentityScope(type);

		userModelDaoConfig = daoConfigMap.get(UserModelDao.class).clone();
		userModelDaoConfig.initIdentityScope(type);

		eventModelDao = new EventModelDao(eventModelDaoConfig, this);
		userModelDao = new UserModelDao(userModelDaoConfig, this);

		// Mapping the entity class to its DAO lets generic session calls such as insert or load
		// route an EventModel to eventModelDao.
		registerDao(EventModel.class, eventModelDao);
		registerDao(UserModel.class, userModelDao);
	}

	public void clear() {
		// After clearing, loading a row already seen creates a new object instead of returning the
		// cached one.
		eventModelDaoConfig.clearIdentityScope();
		userModelDaoConfig.clearIdentityScope();
	}

	public EventModelDao getEventModelDao() {
		return eventModelDao;
	}

	public UserModelDao getUserModelDao() {
		return userModelDao;
	}

}
