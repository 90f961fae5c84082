/*
 * Holds one stored post as a plain object that ArticleDao maps to and from the ARTICLE table, one
 * field per column. The full constructor takes the columns in the order ArticleDao.readEntity
 * reads them, and the empty one lets a row be filled through the setters.
 */
package com.mivelor.zodiac.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A post kept on the device: its key (unique), title and subtitle, the whole post as JSON, when it
 * was stored, how often and when it was last viewed, and whether it is bookmarked.
 */
@Entity
public class Article {

    /**
     * Stays null until the first insert; ArticleDao then sets it from the new row id, and while it
     * is null hasKey reports false.
     */
    @Id
    private Long id;
    /**
     * The column is UNIQUE, so storing a second row with an equal key breaks the constraint unless
     * the existing row is replaced.
     */
    @Unique
    private String key;
    private String title;
    private String subtitle;
    private String data;
    /**
     * load, viewCount and viewTimestamp are primitives kept in NOT NULL columns, so a new Article
     * holds 0 in each until set.
     */
    private long load;
    private int viewCount;
    private long viewTimestamp;
    /**
     * Stored as INTEGER 1 or 0 and read back as true for any nonzero value.
     */
    private boolean bookmark;

    public Article(Long id, String key, String title, String subtitle, String data, long load,
            int viewCount, long viewTimestamp, boolean bookmark) {
        this.id = id;
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.data = data;
        this.load = load;
        this.viewCount = viewCount;
        this.viewTimestamp = viewTimestamp;
        this.bookmark = bookmark;
    }

    public Article() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getLoad() {
        return this.load;
    }

    public void setLoad(long load) {
        this.load = load;
    }

    public int getViewCount() {
        return this.viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public long getViewTimestamp() {
        return this.viewTimestamp;
    }

    public void setViewTimestamp(long viewTimestamp) {
        this.viewTimestamp = viewTimestamp;
    }

    public boolean getBookmark() {
        return this.bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }
}
