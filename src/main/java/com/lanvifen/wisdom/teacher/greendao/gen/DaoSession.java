package com.lanvifen.wisdom.teacher.greendao.gen;

import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;

import java.util.Map;

import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.h.a_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * {@inheritDoc}
 * 
 * @see c_2
 */
public class DaoSession extends c_2 {

    private final a_2 courseEntityDaoConfig;
    private final a_2 studentEntityDaoConfig;

    private final CourseEntityDao courseEntityDao;
    private final StudentEntityDao studentEntityDao;

    public DaoSession(org.greenrobot.greendao.g.a_2 db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // If a DAO class is missing from daoConfigMap, get returns null and this line throws a
        // NullPointerException. The scope type is then set on the clone, not on the map entry.
        courseEntityDaoConfig = daoConfigMap.get(CourseEntityDao.class).clone();
        courseEntityDaoConfig.a(type);

        studentEntityDaoConfig = daoConfigMap.get(StudentEntityDao.class).clone();
        studentEntityDaoConfig.a(type);

        // The DAOs are built only after both configs have their scope type set, so each DAO
        // receives a fully prepared config.
        courseEntityDao = new CourseEntityDao(courseEntityDaoConfig, this);
        studentEntityDao = new StudentEntityDao(studentEntityDaoConfig, this);

        registerDao(CourseEntity.class, courseEntityDao);
        registerDao(StudentEntity.class, studentEntityDao);
    }
    
    public void clear() {
        courseEntityDaoConfig.a();
        studentEntityDaoConfig.a();
    }

    public CourseEntityDao getCourseEntityDao() {
        return courseEntityDao;
    }

    public StudentEntityDao getStudentEntityDao() {
        return studentEntityDao;
    }

}
