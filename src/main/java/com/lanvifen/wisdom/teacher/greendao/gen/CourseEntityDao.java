/*
 * Maps CourseEntity objects to rows of the COURSE_ENTITY SQLite table through greenDAO's
 * AbstractDao, keyed by the entity's long id stored in the "_id" column. Each entry in Properties
 * fixes a field's ordinal, Java type and column name. That ordinal is the cursor offset that
 * readKey and readEntity use, and ordinal plus one is the parameter index that bindValues binds.
 * DaoMaster calls the static createTable and dropTable, while AbstractDao's insert, load and
 * update paths call the instance methods. A column change must be made in the CREATE TABLE text,
 * in Properties, in both bindValues overloads and in both readEntity methods together.
 */
package com.lanvifen.wisdom.teacher.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "COURSE_ENTITY".
 */
public class CourseEntityDao extends AbstractDao<CourseEntity, Long> {

    /**
     * Must match the quoted table name written into the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "COURSE_ENTITY";

    /**
     * Properties of entity CourseEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property whose primary-key flag is true; it maps to "_id" and is a
         * primitive long, so a bound row never carries a null key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreTime = new Property(2, String.class, "creTime", false, "CRE_TIME");
        public final static Property RewriteTime = new Property(3, String.class, "rewriteTime", false, "REWRITE_TIME");
        /**
         * IsUsed, Number, Is_using and DownTime are the primitive-typed properties and line up
         * with the four NOT NULL INTEGER columns; every String property maps to a nullable TEXT
         * column.
         */
        public final static Property IsUsed = new Property(4, int.class, "isUsed", false, "IS_USED");
        public final static Property Is_ready = new Property(5, String.class, "is_ready", false, "IS_READY");
        public final static Property SecId = new Property(6, String.class, "secId", false, "SEC_ID");
        public final static Property Number = new Property(7, int.class, "number", false, "NUMBER");
        public final static Property Time = new Property(8, String.class, "time", false, "TIME");
        public final static Property PkgSize = new Property(9, String.class, "pkgSize", false, "PKG_SIZE");
        public final static Property PkgUrl = new Property(10, String.class, "pkgUrl", false, "PKG_URL");
        public final static Property PkgMd5 = new Property(11, String.class, "pkgMd5", false, "PKG_MD5");
        public final static Property Is_using = new Property(12, int.class, "is_using", false, "IS_USING");
        public final static Property DownTime = new Property(13, long.class, "downTime", false, "DOWN_TIME");
        public final static Property FormatDownTime = new Property(14, String.class, "formatDownTime", false, "FORMAT_DOWN_TIME");
        public final static Property SectionInfo = new Property(15, String.class, "sectionInfo", false, "SECTION_INFO");
        public final static Property Uid = new Property(16, String.class, "uid", false, "UID");
    }


    /**
     * Builds the DAO from a config with no session; DaoSession uses the two-argument overload
     * below so the DAO belongs to that session.
     */
    public CourseEntityDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public CourseEntityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "COURSE_ENTITY"
        // and leaves an existing table alone; with false, creating a table that already exists
        // raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names and types here must stay in step with Properties, and the NOT NULL integer
        // columns must stay matched to the primitive fields, or inserts and reads will disagree
        // with the table.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CRE_TIME\" TEXT," + // 2: creTime
                "\"REWRITE_TIME\" TEXT," + // 3: rewriteTime
                "\"IS_USED\" INTEGER NOT NULL ," + // 4: isUsed
                "\"IS_READY\" TEXT," + // 5: is_ready
                "\"SEC_ID\" TEXT," + // 6: secId
                "\"NUMBER\" INTEGER NOT NULL ," + // 7: number
                "\"TIME\" TEXT," + // 8: time
                "\"PKG_SIZE\" TEXT," + // 9: pkgSize
                "\"PKG_URL\" TEXT," + // 10: pkgUrl
                "\"PKG_MD5\" TEXT," + // 11: pkgMd5
                "\"IS_USING\" INTEGER NOT NULL ," + // 12: is_using
                "\"DOWN_TIME\" INTEGER NOT NULL ," + // 13: downTime
                "\"FORMAT_DOWN_TIME\" TEXT," + // 14: formatDownTime
                "\"SECTION_INFO\" TEXT," + // 15: sectionInfo
                "\"UID\" TEXT);"); // 16: uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error;
        // DevOpenHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CourseEntity entity) {
        // clearBindings resets every parameter to NULL, so a null String that is skipped below is
        // stored as NULL instead of keeping a value bound for an earlier row on the same reused
        // statement.
        stmt.clearBindings();
        // Parameter indexes are one-based, so property ordinal n binds at index n+1; the id at
        // ordinal 0 binds at 1, and an insert writes whatever id the entity currently holds.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        // A null string is not bound and becomes SQL NULL through the clearBindings call above.
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String creTime = entity.getCreTime();
        if (creTime != null) {
            stmt.bindString(3, creTime);
        }
 
        String rewriteTime = entity.getRewriteTime();
        if (rewriteTime != null) {
            stmt.bindString(4, rewriteTime);
        }
        // isUsed is a primitive int and is bound without a null check; number, is_using and
        // downTime below are handled the same way.
        stmt.bindLong(5, entity.getIsUsed());
 
        String is_ready = entity.getIs_ready();
        if (is_ready != null) {
            stmt.bindString(6, is_ready);
        }
 
        String secId = entity.getSecId();
        if (secId != null) {
            stmt.bindString(7, secId);
        }
        stmt.bindLong(8, entity.getNumber());
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(9, time);
        }
 
        String pkgSize = entity.getPkgSize();
        if (pkgSize != null) {
            stmt.bindString(10, pkgSize);
        }
 
        String pkgUrl = entity.getPkgUrl();
        if (pkgUrl != null) {
            stmt.bindString(11, pkgUrl);
        }
 
        String pkgMd5 = entity.getPkgMd5();
        if (pkgMd5 != null) {
            stmt.bindString(12, pkgMd5);
        }
        stmt.bindLong(13, entity.getIs_using());
        // downTime (ordinal 13) is a long and binds at index 14.
        stmt.bindLong(14, entity.getDownTime());
 
        String formatDownTime = entity.getFormatDownTime();
        if (formatDownTime != null) {
            stmt.bindString(15, formatDownTime);
        }
 
        String sectionInfo = entity.getSectionInfo();
        if (sectionInfo != null) {
            stmt.bindString(16, sectionInfo);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            // uid (ordinal 16) binds at index 17, the last of the seventeen parameters, one for
            // each column.
            stmt.bindString(17, uid);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, written for Android's SQLiteStatement; the
     * two must be changed together so both paths write identical rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CourseEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String creTime = entity.getCreTime();
        if (creTime != null) {
            stmt.bindString(3, creTime);
        }
 
        String rewriteTime = entity.getRewriteTime();
        if (rewriteTime != null) {
            stmt.bindString(4, rewriteTime);
        }
        stmt.bindLong(5, entity.getIsUsed());
 
        String is_ready = entity.getIs_ready();
        if (is_ready != null) {
            stmt.bindString(6, is_ready);
        }
 
        String secId = entity.getSecId();
        if (secId != null) {
            stmt.bindString(7, secId);
        }
        stmt.bindLong(8, entity.getNumber());
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(9, time);
        }
 
        String pkgSize = entity.getPkgSize();
        if (pkgSize != null) {
            stmt.bindString(10, pkgSize);
        }
 
        String pkgUrl = entity.getPkgUrl();
        if (pkgUrl != null) {
            stmt.bindString(11, pkgUrl);
        }
 
        String pkgMd5 = entity.getPkgMd5();
        if (pkgMd5 != null) {
            stmt.bindString(12, pkgMd5);
        }
        stmt.bindLong(13, entity.getIs_using());
        stmt.bindLong(14, entity.getDownTime());
 
        String formatDownTime = entity.getFormatDownTime();
        if (formatDownTime != null) {
            stmt.bindString(15, formatDownTime);
        }
 
        String sectionInfo = entity.getSectionInfo();
        if (sectionInfo != null) {
            stmt.bindString(16, sectionInfo);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(17, uid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's run of columns starting at offset, boxed
        // from the cursor's long into a Long.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CourseEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, and column offset+n
        // holds property ordinal n; with offset 0, name is read from column 1 and uid from column
        // 16. Text columns are checked with isNull first so that SQL NULL becomes Java null.
        CourseEntity entity = new CourseEntity( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // creTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rewriteTime
            cursor.getInt(offset + 4), // isUsed
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // is_ready
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // secId
            cursor.getInt(offset + 7), // number
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // time
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pkgSize
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pkgUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pkgMd5
            cursor.getInt(offset + 12), // is_using
            cursor.getLong(offset + 13), // downTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // formatDownTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // sectionInfo
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // uid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CourseEntity entity, int offset) {
        // Overwrites each mapped property of an existing instance from the row, using the same
        // offset layout as the constructing readEntity; a column added to one method must be added
        // to the other.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRewriteTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsUsed(cursor.getInt(offset + 4));
        entity.setIs_ready(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSecId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNumber(cursor.getInt(offset + 7));
        entity.setTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPkgSize(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPkgUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPkgMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIs_using(cursor.getInt(offset + 12));
        entity.setDownTime(cursor.getLong(offset + 13));
        entity.setFormatDownTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSectionInfo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CourseEntity entity, long rowId) {
        // After an insert, the database row id is written back into the entity and returned, so
        // the caller's object carries its key; for an INTEGER PRIMARY KEY column the row id is the
        // key value itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CourseEntity entity) {
        // A null entity yields null instead of throwing; otherwise the primitive id is boxed into
        // a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CourseEntity entity) {
        // The id property isn't nullable, otherwise we would have to use it to check for entity presence
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update methods run for this entity type.
        return true;
    }
    
}
