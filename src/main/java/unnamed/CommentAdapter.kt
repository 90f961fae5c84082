package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivelor.zodiac.R
import com.mivelor.zodiac.model.Comment

/**
 * The list of CommentDetailActivity: the comment itself in row 0, then its replies, each a
 * CommentViewHolder without inline replies. Tapping a row hands its comment to
 * listener.onCommentClick.
 */
class CommentAdapter(comment: Comment, private val listener: FeedListener) :
    RecyclerView.Adapter<CommentViewHolder>() {

    /**
     * The list starts with the comment, so row 0 is always it.
     */
    private val items = mutableListOf(comment)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view, true)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, { listener.onCommentClick(item) }, { reply -> listener.onReplyClick(item, reply) })
    }

    /** Appends the replies after the rows already shown, skipping keys already listed. */
    fun addReplies(replies: Array<Comment>) {
        // Taken before appending, so the inserted range covers only the new rows. If every reply
        // is a duplicate, the count is 0.
        val start = items.size
        for (reply in replies) {
            // The check also sees replies added earlier in this loop, so a key repeated within the
            // array is added once.
            if (indexOfKey(reply.key) < 0) items.add(reply)
        }
        notifyItemRangeInserted(start, items.size - start)
    }

    /**
     * Puts the reply right after the row at parentIndex (its parent) and returns the row it got;
     * an unknown parent (-1) puts it first among the replies.
     */
    fun insertReply(reply: Comment, parentIndex: Int): Int {
        // Clamped so nothing goes above row 0. parentIndex -1 gives row 1, and the last row's
        // index gives items.size, an append. A newer reply lands before older siblings.
        val position = (parentIndex + 1).coerceIn(1, items.size)
        items.add(position, reply)
        notifyItemInserted(position)
        return position
    }

    /** The row of the comment with this key, or -1. */
    fun indexOfKey(key: String): Int = items.indexOfFirst { it.key == key }
}
