/*
 * Keeps posts in a local database, one row per post key, with the whole post stored as Gson JSON
 * in the row's data field next to its key, title and subtitle. Every lookup by key goes through
 * findArticle, which returns the first matching row or null. saveArticle inserts a row with zero
 * views, recordView counts a view and stamps its time, and getUnviewedArticles lists the viewed
 * rows from that count and time. removeArticle only zeroes the view fields and keeps the row,
 * while deleteArticle drops it.
 */
package unnamed

import com.google.gson.Gson
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.dao.model.Article
import com.mivelor.zodiac.dao.model.ArticleDao
import com.mivelor.zodiac.model.article.Post

object ArticleStore {
    /**
     * Taken once, when the object is first used; the !! throws if the session has no article DAO
     * at that point.
     */
    private val articleDao: ArticleDao = ZodiacApp.daoSession.articleDao!!

    /**
     * Returns articles with a view count above zero, the most recently viewed first.
     */
    fun getUnviewedArticles(): ArrayList<Article> {
        return articleDao.queryBuilder()
            .where(ArticleDao.Properties.ViewCount.gt(0))
            .orderDesc(ArticleDao.Properties.ViewTimestamp)
            .list() as ArrayList<Article>
    }

    /**
     * Any exception while building or inserting the row is discarded, so a failed save returns
     * normally and loadPost later returns null for that key.
     */
    fun saveArticle(post: Post) {
        try {
            val article = Article()
            article.key = post.key
            article.title = post.title
            article.subtitle = post.subtitle
            article.data = Gson().toJson(post)
            article.load = System.currentTimeMillis()
            article.viewCount = 0
            article.bookmark = false
            articleDao.insert(article)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Returns null both when no row has the key and when the stored JSON cannot be parsed into a
     * Post; only the parse failure is logged.
     */
    fun loadPost(key: String): Post? {
        val article = findArticle(key)
        if (article != null) {
            var post: Post? = null
            try {
                post = Gson().fromJson(article.data, Post::class.java)
            } catch (e: Exception) {
                Analytics.logException(e)
            }
            return post
        }
        return null
    }

    private fun findArticle(key: String): Article? {
        val articles = articleDao.queryBuilder()
            .where(ArticleDao.Properties.Key.eq(key))
            .list() as ArrayList<Article>
        // If several rows share a key, only the first row the query returns is used.
        return if (articles.size == 0) null else articles[0]
    }

    /**
     * Each call adds one view and sets the time, which moves the article to the head of
     * getUnviewedArticles; for example a count of 2 becomes 3.
     */
    fun recordView(key: String) {
        val article = findArticle(key)
        if (article != null) {
            article.viewCount = article.viewCount + 1
            article.viewTimestamp = System.currentTimeMillis()
            articleDao.update(article)
        }
    }

    /**
     * Rewrites only the JSON field, so title and subtitle keep their saved values; a key with no
     * row does nothing.
     */
    fun updatePost(post: Post) {
        val article = findArticle(post.key)
        if (article != null) {
            try {
                article.data = Gson().toJson(post)
                articleDao.update(article)
            } catch (e: Exception) {
                Analytics.logException(e)
            }
        }
    }

    /**
     * The row stays, so loadPost still finds the post, but with a count of 0 it no longer meets
     * the view count condition in getUnviewedArticles.
     */
    fun removeArticle(key: String) {
        val article = findArticle(key)
        if (article != null) {
            resetViews(article)
        }
    }

    fun resetViews(article: Article) {
        article.viewCount = 0
        article.viewTimestamp = 0
        articleDao.update(article)
    }

    fun deleteArticle(article: Article) {
        articleDao.delete(article)
    }
}
