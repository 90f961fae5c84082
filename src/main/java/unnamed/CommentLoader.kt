package unnamed

import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.Comment
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.model.poll.Poll

/**
 * Loads comments for a Post or Poll and tracks paging state.
 */
class CommentLoader(private val listener: Listener) {
    private val repository: CommentManager = ZodiacApp.api.storage
    private var commentKey: String? = null
    enum class State {IDLE, LOAD, END, FAIL, EMPTY}

    var state: State = State.IDLE
        set(value) {
            // Every change is reported, so the footer row is bound again for the new state.
            if (value != field) listener.onStateChanged()
            field = value
        }

    fun load(content: Any) {
        val key: String
        val commentCount: Int
        when (content) {
            is Post -> {
                key = content.key
                commentCount = content.comment_count
            }
            is Poll -> {
                key = content.key
                commentCount = content.comment_count
            }
            else -> throw RuntimeException("comment loader must be inited with article or poll")
        }
        commentKey = key
        when {
            // With a count of zero, nothing is fetched.
            commentCount == 0 -> state = State.EMPTY
            repository.queries.isLoaded(key) -> {
                // Comments already in the repository are delivered at once, and keys without a
                // stored comment are skipped.
                deliver(repository.queries.getCommentKeys(key).mapNotNull {
                    repository.queries.getComment(it)
                }.toTypedArray())
            }
            else -> refresh()
        }
    }

    fun fetchComments() {
        val key = commentKey ?: return
        // Skips the call if a load for this key is already running, so requests are not
        // duplicated.
        if (repository.actions.isLoading(key)) return
        state = State.LOAD
        repository.actions.loadComments(key,
                success = { deliver(it) },
                failure = { state = State.FAIL })
    }

    fun refresh() {
        val key = commentKey
        if (key != null) {
            // Drops the stored comments for this key so fetchComments loads from scratch.
            repository.removeTarget(key)
            fetchComments()
        }
    }

    private fun deliver(comments: Array<Comment>) {
        listener.onCommentsLoaded(comments)
        // Paging ends when the server's page came back short of 10, not when this batch did: a
        // batch lists fewer than its page when comments were skipped as listed or not activated.
        state = if (repository.queries.hasMore(commentKey!!)) State.IDLE else State.END
    }

    interface Listener {
        fun onStateChanged()
        fun onCommentsLoaded(comments: Array<Comment>)
    }
}
