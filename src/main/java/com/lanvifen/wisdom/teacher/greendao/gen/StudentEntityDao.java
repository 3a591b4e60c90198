/*
 * Maps StudentEntity objects to rows of the STUDENT_ENTITY table, keyed by the long uid property
 * stored in the "_id" column. Each entry in Properties gives a field an ordinal that serves as its
 * cursor offset in readKey and readEntity and, plus one, as its parameter index in bindValues.
 * DaoMaster calls createTable and dropTable statically. The four String fields are nullable TEXT
 * columns, while online, awarded and maxAward are NOT NULL integers. A column change must be made
 * in the SQL, in Properties, in both bind overloads and in both read methods together.
 */
package com.lanvifen.wisdom.teacher.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "STUDENT_ENTITY".
*/
public class StudentEntityDao extends AbstractDao<StudentEntity, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "STUDENT_ENTITY";

    /**
     * Properties of entity StudentEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Uid is the key property and maps to the "_id" column, not to a column named UID, so
         * queries on the key must use Properties.Uid or "_id".
         */
        public final static Property Uid = new Property(0, long.class, "uid", true, "_id");
        public final static Property Online = new Property(1, int.class, "online", false, "ONLINE");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        /**
         * The column name INDEX is an SQL keyword; createTable quotes every column name, which
         * keeps the DDL valid.
         */
        public final static Property Index = new Property(3, String.class, "index", false, "INDEX");
        public final static Property Allindex = new Property(4, String.class, "allindex", false, "ALLINDEX");
        public final static Property Avator = new Property(5, String.class, "avator", false, "AVATOR");
        public final static Property Awarded = new Property(6, int.class, "awarded", false, "AWARDED");
        public final static Property MaxAward = new Property(7, int.class, "maxAward", false, "MAX_AWARD");
    }


    public StudentEntityDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public StudentEntityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false, creating it again
        // raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL integer columns (_id, ONLINE, AWARDED, MAX_AWARD) match the primitive
        // fields, which bindValues binds without null checks.
        db.execSQL("CREATE TABLE " + constraint + "\"STUDENT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: uid
                "\"ONLINE\" INTEGER NOT NULL ," + // 1: online
                "\"USERNAME\" TEXT," + // 2: username
                "\"INDEX\" TEXT," + // 3: index
                "\"ALLINDEX\" TEXT," + // 4: allindex
                "\"AVATOR\" TEXT," + // 5: avator
                "\"AWARDED\" INTEGER NOT NULL ," + // 6: awarded
                "\"MAX_AWARD\" INTEGER NOT NULL );"); // 7: maxAward
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STUDENT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StudentEntity entity) {
        // clearBindings resets every parameter to NULL, so skipped null strings are stored as NULL
        // instead of reusing values bound for an earlier row.
        stmt.clearBindings();
        // Indexes are one-based: uid (ordinal 0) binds at 1 and online (ordinal 1) at 2; both are
        // primitives and are bound unconditionally.
        stmt.bindLong(1, entity.getUid());
        stmt.bindLong(2, entity.getOnline());
 
        String username = entity.getUsername();
        // A null string is not bound and ends up as SQL NULL through clearBindings.
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(4, index);
        }
 
        String allindex = entity.getAllindex();
        if (allindex != null) {
            stmt.bindString(5, allindex);
        }
 
        String avator = entity.getAvator();
        if (avator != null) {
            stmt.bindString(6, avator);
        }
        stmt.bindLong(7, entity.getAwarded());
        // maxAward (ordinal 7) binds at index 8, the last of the eight parameters.
        stmt.bindLong(8, entity.getMaxAward());
    }

    /**
     * Same bindings as the DatabaseStatement overload, for Android's SQLiteStatement; the two must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StudentEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUid());
        stmt.bindLong(2, entity.getOnline());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(4, index);
        }
 
        String allindex = entity.getAllindex();
        if (allindex != null) {
            stmt.bindString(5, allindex);
        }
 
        String avator = entity.getAvator();
        if (avator != null) {
            stmt.bindString(6, avator);
        }
        stmt.bindLong(7, entity.getAwarded());
        stmt.bindLong(8, entity.getMaxAward());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's run of columns starting at offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StudentEntity readEntity(Cursor cursor, int offset) {
        // Column offset+n holds property ordinal n; with offset 0, username comes from column 2
        // and maxAward from column 7. Text columns are checked with isNull so SQL NULL becomes
        // Java null.
        StudentEntity entity = new StudentEntity( //
            cursor.getLong(offset + 0), // uid
            cursor.getInt(offset + 1), // online
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // index
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // allindex
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avator
            cursor.getInt(offset + 6), // awarded
            cursor.getInt(offset + 7) // maxAward
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StudentEntity entity, int offset) {
        // Refreshes an existing instance in place with the same offset layout as the constructing
        // readEntity; the two methods must list the same columns.
        entity.setUid(cursor.getLong(offset + 0));
        entity.setOnline(cursor.getInt(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIndex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAllindex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvator(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAwarded(cursor.getInt(offset + 6));
        entity.setMaxAward(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StudentEntity entity, long rowId) {
        // The row id returned by the insert is stored as uid, which is the key value for an
        // INTEGER PRIMARY KEY column, and is returned to AbstractDao.
        entity.setUid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StudentEntity entity) {
        // A null entity yields null instead of throwing; otherwise the primitive uid is boxed.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StudentEntity entity) {
        // The id property isn't nullable, otherwise we would have to use it to check for entity presence
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update methods run for StudentEntity.
        return true;
    }
    
}
