package cn.selmedor.eyefocus.green;

import cn.selmedor.eyefocus.model.EventModel;
import cn.selmedor.eyefocus.model.UserModel;

import java.util.Map;

import n.a.a.c;
import n.a.a.j.a;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends c {

	private final a eventModelDaoConfig;
	private final a userModelDaoConfig;

	private final EventModelDao eventModelDao;
	private final UserModelDao userModelDao;

	public DaoSession(n.a.a.h.a db, IdentityScopeType type, Map<Class<? extends n.a.a.a<?, ?>> , a> daoConfigMap) {
		super(db);

		// The config is cloned so that setting the identity scope affects only this session and
		// leaves the master's shared config unchanged.
		eventModelDaoConfig = daoConfigMap.get(EventModelDao.class).clone();
		eventModelDaoConfig.d(type);

		userModelDaoConfig = daoConfigMap.get(UserModelDao.class).clone();
		userModelDaoConfig.d(type);

		eventModelDao = new EventModelDao(eventModelDaoConfig, this);
		userModelDao = new UserModelDao(userModelDaoConfig, this);

		// Maps each entity class to its DAO so that entity-level calls on the session find the
		// right DAO.
		registerDao(EventModel.class, eventModelDao);
		registerDao(UserModel.class, userModelDao);
	}

	/**
	 * Clears the cached entities of both DAO configs for this session only.
	 */
	public void clear() {
		eventModelDaoConfig.a();
		userModelDaoConfig.a();
	}

	public EventModelDao getEventModelDao() {
		return eventModelDao;
	}

	public UserModelDao getUserModelDao() {
		return userModelDao;
	}

}
