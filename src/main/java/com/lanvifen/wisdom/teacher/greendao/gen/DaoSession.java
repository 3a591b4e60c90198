/*
 * Holds one DAO per entity, each built from this session's own clone of the DaoConfig registered
 * by DaoMaster, so its identity scope is kept apart from other sessions. The constructor clones
 * each config, sets its scope type, creates the DAO bound to this session and registers it by
 * entity class for AbstractDaoSession's generic methods; clear empties both caches.
 */
package com.lanvifen.wisdom.teacher.greendao.gen;

import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * {@inheritDoc}
 * 
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig courseEntityDaoConfig;
    private final DaoConfig studentEntityDaoConfig;

    private final CourseEntityDao courseEntityDao;
    private final StudentEntityDao studentEntityDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // If CourseEntityDao was never registered, get returns null and clone throws a
        // NullPointerException; the scope is set on the clone before the DAO is built from it.
        courseEntityDaoConfig = daoConfigMap.get(CourseEntityDao.class).clone();
        courseEntityDaoConfig.initIdentityScope(type);

        studentEntityDaoConfig = daoConfigMap.get(StudentEntityDao.class).clone();
        studentEntityDaoConfig.initIdentityScope(type);

        courseEntityDao = new CourseEntityDao(courseEntityDaoConfig, this);
        studentEntityDao = new StudentEntityDao(studentEntityDaoConfig, this);

        registerDao(CourseEntity.class, courseEntityDao);
        registerDao(StudentEntity.class, studentEntityDao);
    }
    
    public void clear() {
        // Drops cached entities so later loads read from the database again; stored rows are not
        // touched.
        courseEntityDaoConfig.clearIdentityScope();
        studentEntityDaoConfig.clearIdentityScope();
    }

    public CourseEntityDao getCourseEntityDao() {
        return courseEntityDao;
    }

    public StudentEntityDao getStudentEntityDao() {
        return studentEntityDao;
    }

}
