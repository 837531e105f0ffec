/*
 * Keeps one process-wide LiteOrm handle to arguide.db and routes every insert, update, delete and
 * query through it. openDb creates the handle on the first data call, and later calls reuse it.
 * Each data method holds lockObject around openDb and its one ORM call, so threads take turns.
 * Errors are caught and printed: writes return silently and queries return null, so callers must
 * check for null.
 */
package com.sc.arguide.base.db;

import android.annotation.SuppressLint;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.sc.arguide.MyApplication;
import com.sc.arguide.bean.UserInfoPo;

import java.util.ArrayList;

/**
 * 数据库管理器
 */
public class DbManager {

    /**
     * volatile so the unlocked check in getInstance never sees a partly built object.
     */
    private static volatile DbManager singleton;
    private String dbName = "arguide.db";
    private LiteOrm liteOrm;
    private Object lockObject = "lock";

    private DbManager() {
    }

    public static DbManager getInstance() {
        if (singleton == null) {
            synchronized (DbManager.class) {
                // The second check, under the class lock, stops two threads that both saw null
                // from making two instances.
                if (singleton == null) {
                    singleton = new DbManager();
                }
            }
        }
        return singleton;
    }

    public <T> void insert(T entity) {
        synchronized (lockObject) {
            openDb();
            try {
                liteOrm.insert(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteUserInfo() {
        synchronized (lockObject) {
            openDb();
            try {
                liteOrm.deleteAll(UserInfoPo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public <T> void deleteObj(Class<T> cls, String where, Object[] strings) {
        synchronized (lockObject) {
            openDb();
            try {
                // where uses ? placeholders filled from strings in order, e.g. "id=?" with {5}
                // deletes the rows whose id is 5.
                liteOrm.delete(WhereBuilder.create(cls).where(where, strings));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public <T> ArrayList<T> queryObj(Class<T> clazz, String order) {
        synchronized (lockObject) {
            openDb();
            try {
                return liteOrm.query(new QueryBuilder<T>(clazz).orderBy(order));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public <T> void update(T entity) {
        synchronized (lockObject) {
            openDb();
            try {
                // ConflictAlgorithm.Fail aborts the update on a constraint conflict; the exception
                // is then only printed.
                liteOrm.update(entity, ConflictAlgorithm.Fail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public <T> ArrayList<T> queryObj(Class<T> clazz, String where, Object[] whereValue, String order) {
        synchronized (lockObject) {
            openDb();
            try {
                QueryBuilder<T> qb = new QueryBuilder<T>(clazz);
                qb.where(where, whereValue);
                qb.orderBy(order);
                return liteOrm.query(qb);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Only called with lockObject held, so concurrent first calls still create a single handle.
     */
    private void openDb() {
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(MyApplication.getInstance().getmContext(), dbName);
        }
    }

    @SuppressLint("NewApi")
    public void closeDb() {
        try {
            if (liteOrm != null) {
                liteOrm.close();
            }
        } catch (Exception e) {

        }
    }

}
