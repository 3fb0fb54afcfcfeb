/*
 * Reads and writes UserModel rows through UserModelDao, looking them up either by id or by phone.
 * Insert and both deletes run on new threads and return before the database is touched. Update and
 * the queries run on the caller's thread.
 */
package cn.selmedor.eyefocus.manager;

import cn.selmedor.eyefocus.app.MyApp;
import cn.selmedor.eyefocus.green.UserModelDao;
import cn.selmedor.eyefocus.model.UserModel;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class UserModelManager {
    private UserModelDao mInfoDao;

    public UserModelManager() {
        if (mInfoDao == null) {
            mInfoDao = MyApp.Companion.getInstance().getDaoSession().getUserModelDao();
        }
    }

    /**
     * 新增一个
     */
    public void insert(final UserModel entity){
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skipping an existing phone keeps the unique PHONE index from rejecting the
                // insert. A user whose phone is already stored is neither inserted nor updated.
                UserModel info = query(entity.getPhone());
                if (info == null){
                    mInfoDao.insert(entity);
                }
            }
        }).start();
    }

    public void update(UserModel entity) {
        // This runs synchronously and only when a row with this id exists; the id copied back
        // equals the one looked up.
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
                // A missing id is ignored, and the caller gets no result because the work happens
                // on another thread.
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
        QueryBuilder<UserModel> builder = mInfoDao.queryBuilder();
        builder.where(UserModelDao.Properties.Id.eq(id));
        return builder.build().unique();
    }
    public UserModel query(String phone) {
        QueryBuilder<UserModel> builder = mInfoDao.queryBuilder();
        builder.where(UserModelDao.Properties.Phone.eq(phone));
        // Phone has a unique index, so at most one row can match a non-null phone.
        return builder.build().unique();
    }
    
    public List<UserModel> queryAll() {
        QueryBuilder<UserModel> builder = mInfoDao.queryBuilder();
        Property id = UserModelDao.Properties.Id;
        // Descending id order puts the most recently inserted user first, since AUTOINCREMENT ids
        // only grow.
        builder.where(id.isNotNull());
        builder.orderDesc(id);
        return builder.build().list();
    }

}
