/*
 * Wraps one database together with its ArticleDao and that DAO's object cache, built from the
 * settings the DaoMaster registered.
 */
package com.mivelor.zodiac.dao.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig articleDaoConfig;

    private final ArticleDao articleDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that this session's identity scope belongs to it alone and isn't
        // shared with other sessions from the same DaoMaster.
        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);

        articleDao = new ArticleDao(articleDaoConfig, this);

        registerDao(Article.class, articleDao);
    }

    public void clear() {
        // Empties the object cache only; stored rows stay.
        articleDaoConfig.clearIdentityScope();
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

}
