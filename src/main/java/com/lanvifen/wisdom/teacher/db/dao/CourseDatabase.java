/*
 * Owns the app's single greenDAO session and stores downloaded course packages through it. The
 * session is opened once, lazily, by a double-checked singleton; StudentRepository borrows it
 * through getDaoSession, so the course and student tables live in one database file. The other
 * methods are thin calls on the CourseEntityDao: listing, loading by key, saving, and deleting.
 */
package com.lanvifen.wisdom.teacher.db.dao;

import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.greendao.gen.CourseEntityDao;
import com.lanvifen.wisdom.teacher.greendao.gen.DaoMaster;
import com.lanvifen.wisdom.teacher.greendao.gen.DaoSession;

import java.util.List;

/**
 * Downloaded course packages. Holds the app's one DaoSession, which StudentRepository shares, so
 * the database file is opened through a single helper.
 */
public class CourseDatabase {

    /**
     * Renaming this file makes the app open a new, empty database.
     */
    private static final String DB_NAME = "wisdom_teacher.db";

    private static volatile CourseDatabase instance;

    private final DaoSession daoSession;

    private CourseDatabase() {
        // newDevSession uses greenDAO's development open helper, which drops and recreates the
        // tables when the schema version changes.
        daoSession = DaoMaster.newDevSession(MyApplication.getInstance(), DB_NAME);
    }

    public static CourseDatabase getInstance() {
        if (instance == null) {
            synchronized (CourseDatabase.class) {
                if (instance == null) {
                    instance = new CourseDatabase();
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private CourseEntityDao dao() {
        return daoSession.getCourseEntityDao();
    }

    // 最近下载的在前；离线列表按相邻的下载月份分组
    public List<CourseEntity> queryAll() {
        return dao().queryBuilder().orderDesc(CourseEntityDao.Properties.DownTime).list();
    }

    public CourseEntity queryById(long id) {
        // Loads by primary key; gives null when no course has that id.
        return dao().load(id);
    }

    public void save(CourseEntity entity) {
        dao().insertOrReplace(entity);
    }

    public void delete(CourseEntity entity) {
        dao().delete(entity);
    }

    public void deleteById(long id) {
        // Deletes by primary key alone, with no entity needed; an unknown id deletes nothing.
        dao().deleteByKey(id);
    }

    public void clearAll() {
        // Empties only the course table; the student roster in the same session is left alone.
        dao().deleteAll();
    }
}
