package cn.selmedor.eyefocus.manager;

import cn.selmedor.eyefocus.app.MyApp;
import cn.selmedor.eyefocus.green.UserModelDao;
import cn.selmedor.eyefocus.model.UserModel;

import java.util.List;

import n.a.a.k.f_2;

/**
 * Wraps UserModelDao. insert and both delete methods run on new threads and return immediately,
 * while update and the queries run on the caller's thread.
 */
public class UserModelManager {
    private UserModelDao mInfoDao;

    public UserModelManager() {
        if (mInfoDao == null) {
            mInfoDao = MyApp.Companion.getInstanceDelegate().getDaoSession().getUserModelDao();
        }
    }

    /**
     * 新增一个
     */
    public void insert(final UserModel entity){
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The insert is skipped when a user with this phone already exists, in line with
                // the unique PHONE index. The check and the write both happen on the background
                // thread.
                UserModel info = query(entity.getPhone());
                if (info == null){
                    mInfoDao.insert(entity);
                }
            }
        }).start();
    }

    public void update(UserModel entity) {
        // Only a row whose id already exists is updated, and the id copied back equals the one
        // that was queried.
        UserModel userInfoTemp = query(entity.getId());
        if (userInfoTemp != null) {
            entity.setId(userInfoTemp.getId());
            mInfoDao.update(entity);
        }
    }

    /**
     * 根据id 删除
     */
    public void delete(Long id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserModel entityModel = query(id);
                if (entityModel != null) {
                    mInfoDao.deleteByKey(entityModel.getId());
                }
            }
        }).start();
    }
    /**
     * 删除
     */
    public void delete(final UserModel entity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserModel entityModel = query(entity.getId());
                if(entityModel != null){
                    mInfoDao.deleteByKey(entityModel.getId());
                }
            }
        }).start();
    }
    /**
     * 根据id 查找用户
     */
    public UserModel query(Long id) {
        f_2<UserModel> builder = mInfoDao.queryBuilder();
        builder.m(UserModelDao.Properties.Id.a(id));
        UserModel entityModel = builder.c().g();
        return entityModel;
    }
    /**
     * The unique PHONE index means at most one row can match a non-null phone.
     */
    public UserModel query(String phone) {
        f_2<UserModel> builder = mInfoDao.queryBuilder();
        builder.m(UserModelDao.Properties.Phone.a(phone));
        UserModel entityModel = builder.c().g();
        return entityModel;
    }
    
    public List<UserModel> queryAll() {
        f_2<UserModel> builder = mInfoDao.queryBuilder();
        n.a.a.f_2 id = UserModelDao.Properties.Id;
        builder.m(id.b());
        builder.l(id);
        List<UserModel> list= builder.c().f();
        return list;
    }

}
