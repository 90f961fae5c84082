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
        // The server's last page was short (fewer than 10) when there are no more pages, so the
        // state becomes END; a batch can list fewer than the page held after skipping comments.
        state = if (!repository.queries.hasMore(commentKey!!)) State.END else State.IDLE
    }

    interface Listener {
        fun onStateChanged()
        fun onCommentsLoaded(comments: Array<Comment>)
    }
}
