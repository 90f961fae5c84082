/*
 * Keeps an in-memory cache of comments grouped by target key and calls the comment API to post,
 * page through and like them. CommentActions issues the network calls and writes their results
 * into the shared maps, while CommentQueries reads those maps and also holds drafts and per-key
 * lists of signs. Network callbacks update the maps first, then hand results to the main thread
 * through ZodiacApp.mainThread, and load results are also broadcast on the default EventBus. Until
 * loadComments has run for a target, its queries fall back to empty lists or default flags.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

import android.widget.Toast
import com.google.gson.Gson
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.Comment
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.model.poll.Poll
import org.json.JSONObject
import java.util.Date

class CommentManager {
    val actions = CommentActions()
    val queries = CommentQueries()

    /**
     * Every cached comment by its own key, shared across targets, so a key must be unique over all
     * targets.
     */
    protected val comments = mutableMapOf<String, Comment>()
    /**
     * Ordered top-level comment keys per target; the list size is used as the paging start in
     * loadComments.
     */
    protected val commentKeys = mutableMapOf<String, MutableList<String>>()
    protected val loaded = mutableMapOf<String, Boolean>()
    protected val loading = mutableMapOf<String, Boolean>()
    protected val endReached = mutableMapOf<String, Boolean>()
    /**
     * Entries are never created in this class, so sendComment only increments a count that some
     * other code has already stored.
     */
    protected val replyCounts = mutableMapOf<String, Int>()

    protected val drafts = mutableMapOf<String, String?>()
    /**
     * Per-key sign lists filled and padded by getZodiacs.
     */
    protected val replies = mutableMapOf<String, MutableList<Zodiac>>()

    /**
     * Resets paging, draft and count state for every target; the comment objects in comments and
     * the lists in replies stay cached.
     */
    fun clear() {
        commentKeys.clear()
        loaded.clear()
        loading.clear()
        endReached.clear()
        drafts.clear()
        replyCounts.clear()
    }

    /**
     * Drops the cached comments whose keys are in the target's top-level list, then its paging
     * flags; its draft is kept.
     */
    fun removeTarget(target: String) {
        commentKeys[target]?.let { targetComments ->
            for (key in targetComments) {
                comments.remove(key)
            }
        }
        commentKeys.remove(target)
        replyCounts.remove(target)
        loaded.remove(target)
        loading.remove(target)
        endReached.remove(target)
    }

    inner class CommentActions {
        fun sendComment(target: String, content: String, parentType: PostType?, parentChild: Any?,
                        success: (Comment) -> Unit, failure: () -> Unit) {
            Analytics.logEvent("action_comment_send")

            val zodiac = UserPrefs.keyOfZodiac
            val name = ImageLoader.getDisplayName()
            val avatar = ImageLoader.getAvatarUrl()
            val gender = ImageLoader.getGenderKey()
            val firebaseToken = FcmTopicManager.token
            val fbId = ImageLoader.getFacebookId()
            val deviceId = ImageLoader.getAdvertisingId()
            // An empty string is sent when no parent type is given.
            val targetType = parentType?.name ?: ""

            val params = mutableMapOf<String, Any?>(
                    "content" to content,
                    "author" to name,
                    "avatar" to (avatar ?: ""),
                    "gender" to gender,
                    "zodiac" to zodiac,
                    "firebase_token" to (firebaseToken ?: ""),
                    "facebook_id" to (fbId ?: ""),
                    "device_id" to (deviceId ?: ""),
                    "target_type" to targetType
            )
            // parent_type and parent_key are added only for a Post, Poll or Comment; any other
            // object sends neither.
            if (parentChild != null) {
                when (parentChild) {
                    is Post -> {
                        params["parent_type"] = PostType.ARTICLE.name
                        params["parent_key"] = parentChild.key
                    }

                    is Poll -> {
                        params["parent_type"] = PostType.POLL.name
                        params["parent_key"] = parentChild.key
                    }

                    is Comment -> {
                        params["parent_type"] = PostType.COMMENT.name
                        params["parent_key"] = parentChild.key

                        Analytics.logEvent("action_comment_reply")
                    }
                }
            }

            // Success needs both a SUCC status and a "key" field in the JSON body; either miss
            // ends in failure on the main thread.
            ZodiacApp.api.post("/comment/new/" + target, params) { response ->
                if (response.status == ApiResponses.ErrorCode.SUCC) {
                    val respObj = JSONObject(response.content)
                    if (respObj.has("key")) {
                        val key = respObj.getString("key")

                        // A target that was never loaded gets an empty list here so the top-level
                        // insert below has a list to add to.
                        if (commentKeys[target] == null) {
                            commentKeys[target] = ArrayList()
                        }
                        replyCounts[target]?.let { count ->
                            replyCounts[target] = count + 1
                        }

                        // Null unless this is a reply, in which case the new comment links to the
                        // comment it answers.
                        val parent = parentChild as? Comment
                        val comment = Comment(key, target, Date(), name, avatar, gender,
                                firebaseToken, fbId, zodiac, content, true,
                                0, deviceId, parentType, parent, mutableListOf(), true)

                        comments[key] = comment
                        // Replies are attached to their root comment, top-level comments to the target
                        if (parentChild is Comment) {
                            // Replies go to the front of the root comment's list, so the newest
                            // reply is shown first.
                            comment.getRootComment().replies.add(0, comment)
                        } else {
                            // The non-null assertion holds because the list was created above if
                            // missing; index 0 puts the new comment at the top.
                            commentKeys[target]!!.add(0, key)
                        }

                        ZodiacApp.mainThread.post { success(comment) }
                    } else {
                        ZodiacApp.mainThread.post(failure)
                    }
                } else {
                    // The failure is logged only while the device is online, so offline attempts
                    // are not counted.
                    if (AppUtils.hasInternet()) Analytics.logEvent("error_comment_submit_fail")
                    ZodiacApp.mainThread.post(failure)
                }
            }
        }

        fun loadComments(target: String,
                         success: (Array<Comment>) -> Unit = {},
                         failure: () -> Unit = {}) {
            // Only one page request per target runs at a time; a call made meanwhile is dropped
            // without calling success or failure.
            if (isLoading(target)) {
                return
            }
            if (commentKeys[target] == null) {
                commentKeys[target] = ArrayList()
            }

            // The next page starts after the keys already held, e.g. with 20 keys held the request
            // asks for start 20 and 10 items.
            val startKey = commentKeys[target]!!.size
            loading[target] = true

            val params = mutableMapOf<String, Any?>(
                    "start" to startKey,
                    "offset" to 10,
                    "sort" to UserPrefs.commentOrderBy
            )
            ZodiacApp.api.get("/comment/list_v10542/" + target, params) { response ->
                if (response.status == ApiResponses.ErrorCode.SUCC) {
                    // The body is expected to be a JSON array of comments.
                    val loadedComments: Array<Comment> = Gson().fromJson(response.content, Array<Comment>::class.java)
                    loaded[target] = true

                    // A short page means there is nothing more to load
                    if (loadedComments.size < 10) {
                        // e.g. a reply of 7 comments sets this to false, and hasMore then reports
                        // false for the target.
                        endReached[target] = false
                    }
                    val commentList = mutableListOf<Comment>()
                    for (comment in loadedComments) {
                        // Keys already held and comments not activated are skipped, so commentList
                        // holds only what this page newly added.
                        if (!commentKeys[target]!!.contains(comment.key) && comment.activated) {
                            commentKeys[target]!!.add(comment.key)
                            comments[comment.key] = comment
                            commentList.add(comment)
                        }
                    }

                    val commentArray = commentList.toTypedArray()
                    // The event is posted from the callback thread, before success runs on the
                    // main thread.
                    EventBus.getDefault().post(CommentsLoadedEvent(target, commentArray))
                    ZodiacApp.mainThread.post { success(commentList.toTypedArray()) }
                } else {
                    EventBus.getDefault().post(CommentsLoadFailedEvent(target))
                    ZodiacApp.mainThread.post(failure)
                    if (AppUtils.hasInternet()) Analytics.logEvent("error_load_fail_comment")
                }
                // Reset in both branches so a later call for this target is not blocked by
                // isLoading.
                loading[target] = false
            }
        }

        /**
         * Sends the liker's details together with the comment's target and key; success runs on
         * the main thread.
         */
        fun likeComment(comment: Comment, success: () -> Unit, failure: () -> Unit) {
            val zodiac = UserPrefs.keyOfZodiac
            val name = ImageLoader.getDisplayName()
            val avatar = ImageLoader.getAvatarUrl()
            val gender = ImageLoader.getGenderKey()
            val firebaseToken = FcmTopicManager.token
            val deviceId = ImageLoader.getAdvertisingId()

            val params = mutableMapOf<String, Any?>(
                    "target" to comment.target,
                    "key" to comment.key,
                    "name" to name,
                    "avatar" to (avatar ?: ""),
                    "gender" to gender,
                    "zodiac" to zodiac,
                    "firebase_token" to (firebaseToken ?: ""),
                    "device_id" to (deviceId ?: ""),
                    "to_device_id" to (comment.device_id ?: ""),
                    "to_firebase_token" to (comment.firebase_token ?: "")
            )
            ZodiacApp.api.post("/comment/like", params) { response ->
                if (response.status == ApiResponses.ErrorCode.SUCC) {
                    ZodiacApp.mainThread.post(success)
                } else {
                    // The toast and failure run together on the main thread, since a toast must be
                    // shown from there.
                    ZodiacApp.mainThread.post {
                        val context = ZodiacApp.instance.applicationContext
                        Toast.makeText(context, context.getString(R.string.message_comment_liked_fail), Toast.LENGTH_SHORT).show()
                        failure()
                    }
                }
            }
        }

        fun isLoading(post: String): Boolean {
            return loading[post] ?: false
        }
    }

    inner class CommentQueries {
        fun isLoaded(target: String): Boolean {
            return loaded[target] ?: false
        }

        fun hasMore(target: String): Boolean {
            // Defaults to true, so a target with no recorded page end still reports more to load.
            return endReached[target] ?: true
        }

        fun getCommentKeys(target: String): List<String> {
            // Returns the live list held for the target, or an empty list if none exists yet.
            return commentKeys[target] ?: emptyList()
        }

        fun getComment(key: String): Comment? {
            return comments[key]
        }

        fun getDraft(target: String?): String? {
            // Null and empty targets have no draft, and setDraft ignores them in the same way.
            if (target.isNullOrEmpty()) {
                return null
            }
            return drafts[target]
        }

        fun setDraft(target: String?, draft: String?) {
            if (target.isNullOrEmpty()) {
                return
            }
            drafts[target] = draft
        }

        // Pads the list for the key with random signs until it holds at least count entries
        fun getZodiacs(key: String, count: Int): MutableList<Zodiac> {
            // e.g. a key holding 2 signs asked for 5 gets 3 random ones appended; a count below
            // the size leaves the list unchanged.
            if (replies[key] == null) {
                replies[key] = mutableListOf()
            }
            replies[key]!!.let { replies ->
                if (replies.size < count) {
                    for (i in replies.size until count) {
                        replies.add(AppUtils.randomZodiacSign())
                    }
                }
                this@CommentManager.replies[key] = replies
            }
            // Returns the stored list itself, so callers changing it change the cached list.
            return replies[key]!!
        }
    }
}
