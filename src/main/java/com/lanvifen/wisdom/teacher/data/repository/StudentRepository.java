/*
 * Keeps the lesson roster in the local greenDAO database and answers roster queries. A lazy
 * singleton takes its StudentEntityDao from CourseDatabase's shared DaoSession, so both read and
 * write the same database file. saveStudents replaces the whole table, searchStudents and
 * getOfflineStudents read it sorted by the full pinyin index, and updateStudent rewrites one
 * student row in place.
 */
package com.lanvifen.wisdom.teacher.data.repository;

import com.lanvifen.wisdom.teacher.db.dao.CourseDatabase;
import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;
import com.lanvifen.wisdom.teacher.greendao.gen.StudentEntityDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * The class roster of the current lesson, stored in the STUDENT_ENTITY table.
 */
public class StudentRepository {

    /**
     * volatile so that a thread which skips the lock in getInstance never sees a reference to a
     * half-built repository.
     */
    private static volatile StudentRepository instance;

    private final StudentEntityDao dao;

    private StudentRepository() {
        // Touching CourseDatabase here opens the shared session if it is not open yet.
        dao = CourseDatabase.getInstance().getDaoSession().getStudentEntityDao();
    }

    public static StudentRepository getInstance() {
        // Double-checked locking: the outer check avoids the lock once the instance exists, and
        // the inner check stops two racing threads from each building one.
        if (instance == null) {
            synchronized (StudentRepository.class) {
                if (instance == null) {
                    instance = new StudentRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the stored roster with the given students (e.g. the class list the lesson host
     * receives).
     */
    public void saveStudents(List<StudentEntity> students) {
        // The delete runs even for a null or empty list, so passing either one leaves the roster
        // empty.
        dao.deleteAll();
        if (students != null && !students.isEmpty()) {
            // The whole list goes in one transaction; a student whose key repeats in the list
            // replaces the earlier row.
            dao.insertOrReplaceInTx(students);
        }
    }

    /**
     * Students whose name or full pinyin index contains the keyword; an empty keyword gives the
     * whole roster.
     */
    public List<StudentEntity> searchStudents(String keyword) {
        QueryBuilder<StudentEntity> builder = dao.queryBuilder();
        // A null keyword is treated as empty, and trimming makes a keyword of blanks return the
        // whole roster as well.
        String text = keyword == null ? "" : keyword.trim();
        if (text.length() > 0) {
            // Wildcards on both sides match the keyword anywhere, so "li" becomes "%li%" and
            // matches any name or index containing it.
            String pattern = "%" + text + "%";
            builder.whereOr(StudentEntityDao.Properties.Username.like(pattern),
                    StudentEntityDao.Properties.Allindex.like(pattern));
        }
        // Both branches end up sorted by the pinyin index, ascending.
        return builder.orderAsc(StudentEntityDao.Properties.Allindex).list();
    }

    /**
     * The students not online, which the roster's offline dialog lists.
     */
    public List<StudentEntity> getOfflineStudents() {
        return dao.queryBuilder()
                .where(StudentEntityDao.Properties.Online.eq(StudentEntity.TYPE_OFFLINE))
                .orderAsc(StudentEntityDao.Properties.Allindex)
                .list();
    }

    public void updateStudent(StudentEntity entity) {
        // Inserts the student if no row has its key, otherwise overwrites that row.
        dao.insertOrReplace(entity);
    }
}
