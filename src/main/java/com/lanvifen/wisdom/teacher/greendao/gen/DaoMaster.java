/*
 * Registers the two DAO classes against one database at schema version 2 and hands out DaoSession
 * objects built from the resulting configs. createAllTables and dropAllTables run each DAO's
 * static DDL, course table first. OpenHelper creates both tables for a new database. DevOpenHelper
 * handles any version change by dropping both tables and recreating them, which discards stored
 * rows. newDevSession chains the steps: it opens a writable database through DevOpenHelper, wraps
 * it in a DaoMaster and starts a session.
 */
package com.lanvifen.wisdom.teacher.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 2): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both open helpers; raising it sends an existing database through onUpgrade, which
     * in DevOpenHelper wipes both tables.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        CourseEntityDao.createTable(db, ifNotExists);
        StudentEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        CourseEntityDao.dropTable(db, ifExists);
        StudentEntityDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
        
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because onCreate runs on a database without these tables, either a
            // new one or one just emptied by dropAllTables.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
        
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true keeps the drop from failing when a table is missing; all rows are
            // lost, and onCreate then rebuilds the tables at the new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android SQLiteDatabase in greenDAO's StandardDatabase so both constructors
        // share one setup path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills the daoConfigMap that newSession passes on; a DAO class left out here
        // has no config for DaoSession to clone.
        registerDaoClass(CourseEntityDao.class);
        registerDaoClass(StudentEntityDao.class);
    }
    
    public DaoSession newSession() {
        // Uses IdentityScopeType.Session; pass IdentityScopeType.None to the overload below to
        // create a session without an identity cache.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    public static DaoSession newDevSession(Context context,String name) {
        // Each call opens a new helper and a new DaoMaster, so repeated calls produce separate
        // sessions that share no identity scope.
        org.greenrobot.greendao.database.Database db=new DaoMaster.DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster=new DaoMaster(db);
        return daoMaster.newSession();
    }
}
