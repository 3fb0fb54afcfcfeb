/*
 * Reads and writes EventModel rows through the EventModelDao taken from the application's
 * DaoSession. Inserts give each new event a sortId one past the number of events already stored
 * for its phone, and queryAll_phone returns events in sortId order. The other list queries filter
 * by phone, order by creation or happening time, and can leave out completed events. Update and
 * both deletes act only when a row with the entity's id already exists.
 */
package cn.selmedor.eyefocus.manager;

import cn.selmedor.eyefocus.app.MyApp;
import cn.selmedor.eyefocus.green.EventModelDao;
import cn.selmedor.eyefocus.model.EventModel;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Wraps EventModelDao. Both delete methods start a new thread and return before the
 * write happens. insert, update and the query methods run on the caller's thread.
 */
public class EventModelManager {
    private EventModelDao mInfoDao;

    public EventModelManager() {
        if (mInfoDao == null) {
            mInfoDao = MyApp.Companion.getInstance().getDaoSession().getEventModelDao();
        }
    }

    /**
     * 新增一个
     */
    public void insert(final EventModel entity){
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both branches insert only when the id is null or not yet in the table. An entity
                // whose id already exists is left unchanged, so such entities must go through
                // update.
                Long id = entity.getId();
                if (id == null){    //如果保存的时候id==null，说明是新增数据
                    List<EventModel> list = queryAll_phone(entity.getPhone());
                    // sortId is the count of this phone's stored events plus one: with three
                    // stored it becomes 4, and with none it becomes 1, which places the new event
                    // last in queryAll_phone order.
                    int sortId = 1;
                    if(list != null)
                        sortId += list.size();
                    entity.setSortId(sortId);
                    mInfoDao.insert(entity);
                }else {
                    EventModel eventModel = query(entity.getId());
                    // An explicit id that is not in the table is inserted with that id, using the
                    // same sortId rule.
                    if(eventModel == null) {
                        List<EventModel> list = queryAll_phone(entity.getPhone());
                        int sortId = 1;
                        if(list != null)
                            sortId += list.size();
                        entity.setSortId(sortId);
                        mInfoDao.insert(entity);
                    }
                }

            }
        }).run();
    }

    /**
     * 更新 在插入之前要先判断这个数据在表中是否存在，存在时才可以更新，否则不可以更新
     */
    public synchronized void update(EventModel entity) {
        // synchronized serializes only calls to update, because the delete threads do not take
        // this lock.
        EventModel eventModel = query(entity.getId());
        if(eventModel!=null){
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
                // The lookup runs on the new thread, so the caller cannot tell whether a row was
                // deleted; an id with no row is ignored.
                EventModel entityModel = query(id);
                if (entityModel != null) {
                    mInfoDao.deleteByKey(entityModel.getId());
                }
            }
        }).start();
    }
    /**
     * 删除
     */
    public void delete(final EventModel entity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delete uses the id of the stored row, so only the entity's id matters, not
                // its other fields.
                EventModel entityModel = query(entity.getId());
                if(entityModel != null){
                    mInfoDao.deleteByKey(entityModel.getId());
                }
            }
        }).start();
    }
    /**
     * 根据id 查找事件
     */
    public EventModel query(Long id) {
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(EventModelDao.Properties.Id.eq(id));
        // unique() gives null when no row matches; because Id is the primary key, at most one row
        // can match.
        return builder.build().unique();
    }
    public List<EventModel> queryAll_CreateTime(String phone) {
        WhereCondition where_phone = EventModelDao.Properties.Phone.eq(phone);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(where_phone);
        builder.orderAsc(EventModelDao.Properties.CreateTime);
        return builder.build().list();
    }

    public List<EventModel> queryAll_CreateTime_iscomplete(String phone,boolean is_complete){
        // true returns every event for the phone, completed or not. false keeps only rows whose
        // IsComplete is false, in the same CreateTime order.
        if(is_complete){
            return queryAll_CreateTime(phone);
        }
        WhereCondition where_phone = EventModelDao.Properties.Phone.eq(phone);
        WhereCondition where_is_complete = EventModelDao.Properties.IsComplete.eq(is_complete);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(where_phone);
        builder.where(where_is_complete);
        builder.orderAsc(EventModelDao.Properties.CreateTime);
        return builder.build().list();
    }

    public List<EventModel> queryAll_HappenTime(String phone) {
        WhereCondition where_phone = EventModelDao.Properties.Phone.eq(phone);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(where_phone);
        builder.orderAsc(EventModelDao.Properties.HappenTime);
        return builder.build().list();
    }

    public List<EventModel> queryAll_HappenTime_iscomplete(String phone,boolean is_complete){
        // This follows the same rule as the CreateTime variant: true means no completion filter.
        if(is_complete){
            return queryAll_HappenTime(phone);
        }
        WhereCondition where_phone = EventModelDao.Properties.Phone.eq(phone);
        WhereCondition where_is_complete = EventModelDao.Properties.IsComplete.eq(is_complete);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(where_phone);
        builder.where(where_is_complete);
        builder.orderAsc(EventModelDao.Properties.HappenTime);
        return builder.build().list();
    }

    public List<EventModel> queryAll_phone(String phone) {
        WhereCondition where_phone = EventModelDao.Properties.Phone.eq(phone);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(where_phone);
        // Ordering by SortId follows the positions that insert assigns per phone.
        builder.orderAsc(EventModelDao.Properties.SortId);
        return builder.build().list();
    }

}
