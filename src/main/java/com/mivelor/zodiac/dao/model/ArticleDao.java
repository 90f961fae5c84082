/*
 * Maps Article objects to rows of the ARTICLE table and back for greenDAO's AbstractDao, which
 * calls these hooks during inserts, updates and loads. Properties gives each column its index and
 * name. bindValues writes an entity into statement parameters 1 to 9 in that order, and readEntity
 * reads cursor columns offset to offset+8 in the same order. The row id is the key: it is null
 * before the first insert, and updateKeyAfterInsert sets it on the entity afterwards.
 */
package com.mivelor.zodiac.dao.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "ARTICLE" (greenDAO 3 generated form).
 */
public class ArticleDao extends AbstractDao<Article, Long> {

    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is marked as primary key (fourth argument true), under column _id; the first
         * argument is the column index that binding and reading rely on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Subtitle = new Property(3, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Data = new Property(4, String.class, "data", false, "DATA");
        public final static Property Load = new Property(5, long.class, "load", false, "LOAD");
        public final static Property ViewCount = new Property(6, int.class, "viewCount", false, "VIEW_COUNT");
        public final static Property ViewTimestamp = new Property(7, long.class, "viewTimestamp", false, "VIEW_TIMESTAMP");
        public final static Property Bookmark = new Property(8, boolean.class, "bookmark", false, "BOOKMARK");
    }


    public ArticleDao(DaoConfig config) {
        super(config);
    }

    public ArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement leaves an existing table untouched; with false it
        // fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT UNIQUE ," + // 1: key
                "\"TITLE\" TEXT," + // 2: title
                "\"SUBTITLE\" TEXT," + // 3: subtitle
                "\"DATA\" TEXT," + // 4: data
                "\"LOAD\" INTEGER NOT NULL ," + // 5: load
                "\"VIEW_COUNT\" INTEGER NOT NULL ," + // 6: viewCount
                "\"VIEW_TIMESTAMP\" INTEGER NOT NULL ," + // 7: viewTimestamp
                "\"BOOKMARK\" INTEGER NOT NULL );"); // 8: bookmark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Article entity) {
        // The statement is reused, and a null field skips its bind, so without this clear the
        // previous entity's value would be written instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so SQLite chooses the row id for the INTEGER
            // PRIMARY KEY column.
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(4, subtitle);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
        // NOT NULL columns are always bound. Parameters are 1-based, so the column at index n in
        // Properties is parameter n+1; for example, Load at 5 is parameter 6.
        stmt.bindLong(6, entity.getLoad());
        stmt.bindLong(7, entity.getViewCount());
        stmt.bindLong(8, entity.getViewTimestamp());
        stmt.bindLong(9, entity.getBookmark() ? 1L: 0L);
    }

    /**
     * Does the same binding as the Database overload but for a raw SQLiteStatement; when a column
     * changes, both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Article entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(4, subtitle);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
        stmt.bindLong(6, entity.getLoad());
        stmt.bindLong(7, entity.getViewCount());
        stmt.bindLong(8, entity.getViewTimestamp());
        stmt.bindLong(9, entity.getBookmark() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and a NULL id column
        // gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Article readEntity(Cursor cursor, int offset) {
        // Example: with offset 0, a row whose BOOKMARK is 1 and whose TITLE is NULL gives bookmark
        // true and a null title.
        Article entity = new Article( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subtitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // data
            cursor.getLong(offset + 5), // load
            cursor.getInt(offset + 6), // viewCount
            cursor.getLong(offset + 7), // viewTimestamp
            cursor.getShort(offset + 8) != 0 // bookmark
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Article entity, int offset) {
        // Fills an existing entity in place instead of building a new one, reading the columns the
        // same way.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubtitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLoad(cursor.getLong(offset + 5));
        entity.setViewCount(cursor.getInt(offset + 6));
        entity.setViewTimestamp(cursor.getLong(offset + 7));
        entity.setBookmark(cursor.getShort(offset + 8) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Article entity, long rowId) {
        // Gives the entity its new row id, so a later update or delete of the same object finds
        // its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Article entity) {
        // Returns null both for a null entity and for one that has never been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Article entity) {
        // Unlike getKey, this reads entity.getId() directly, so it needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update calls write an entity back to its row by id.
        return true;
    }

}
