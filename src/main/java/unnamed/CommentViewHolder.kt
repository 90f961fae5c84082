/*
 * Binds one Comment into a list row: avatar with an optional border, author, relative time,
 * content sized by the font-size preference, a like control, and up to three reply previews. bind
 * fills the row and hands the previews to bindReplies, which uses bindReplyText for each preview
 * line. toggleLike updates the view and the liked-key set in UserPrefs at once, then calls the
 * storage action. If that call fails, the same local applyLike reverts both. bind reads the liked
 * set on every pass, so reused rows match what toggleLike stored.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor

import com.mivelor.zodiac.model.Comment
import kotlinx.android.synthetic.main.item_comment.view.*

class CommentViewHolder(view: View, private val hideReplies: Boolean = false) : BaseViewHolder(view) {
    // entity runs when the whole row is tapped, while detail receives a tapped reply, or null when
    // the reply area outside any preview is tapped.
    fun bind(comment: Comment, entity: () -> Unit, detail: (Comment?) -> Unit) {
        // 头像
        val ivAvatar = itemView.ivAvatar
        val defaultAvatar = AppUtils.getResourceId("zodiac_avatar_${comment.zodiac}", "drawable")
        val ivBorder = itemView.ivBorder
        // The border starts hidden and only one image-loader callback shows it again, so a reused
        // row never keeps the previous comment's border. Without an avatar URL, the zodiac
        // drawable goes straight into the avatar view.
        ivBorder.hide()
        if (comment.avatar.isNullOrEmpty()) {
            ivAvatar.setImageResource(defaultAvatar)
        } else {
            ivBorder.setImageResource(defaultAvatar)
            ImageLoader.loadImageInto(
                ivAvatar,
                comment.avatar,
                defaultAvatar,
                { ivBorder.show() },
                { ivBorder.hide() })
        }
        // 昵称
        itemView.tvName.text = comment.author
        // 时间
        itemView.tvTime.text = AppUtils.getRelativeTime(comment.timestamp.time)
        // 内容
        val tvContent = itemView.tvContent
        if (comment.parent == null) {
            tvContent.text = comment.content.trim()
        } else {
            // For a reply, the parent's author is prefixed in bold coloured HTML, and if fromHtml
            // returns null the raw markup string is shown instead.
            val text = "<b><font color='#ABABAB'>@${comment.parent!!.author} :</font></b> ${comment.content.trim()}"
            tvContent.text = AppUtils.fromHtml(text) ?: text
        }
        // For example, LARGE gives 16. The size is applied in dip, not sp, so it does not follow
        // the system font scale.
        val sizeSp = when (UserPrefs.fontSize) {
            FontSize.NORMAL -> 14f
            FontSize.LARGE -> 16f
            FontSize.XLARGE -> 20f
        }
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeSp)
        val context = tvContent.context
        tvContent.setTextColor(getColor(context, com.mivelor.zodiac.R.color.black))
        // 点赞
        itemView.llLike.setOnClickListener { toggleLike(comment) }
        itemView.llLike.show()
        val tvLikeCount = itemView.tvLikeCount
        tvLikeCount.text = comment.like_count.toString()
        // A count of zero hides the number and leaves only the heart.
        if (comment.like_count == 0) {
            tvLikeCount.hide()
        } else {
            tvLikeCount.show()
        }
        val ivLike = itemView.ivLike
        // The preference is force-unwrapped, so a null liked set throws here.
        val likedKeys = UserPrefs.liked!!
        if (likedKeys.contains(comment.key)) {
            val color = AppUtils.getColor(com.mivelor.zodiac.R.color.primary)
            ivLike.setImageResource(com.mivelor.zodiac.R.drawable.ic_heart_solid)
            ivLike.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            tvLikeCount.setTextColor(color)
        } else {
            val color = AppUtils.getColor(com.mivelor.zodiac.R.color.gray)
            ivLike.setImageResource(com.mivelor.zodiac.R.drawable.ic_heart)
            ivLike.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            tvLikeCount.setTextColor(color)
        }
        // 未激活的评论
        if (!comment.activated) {
            // This runs after the normal styling and overrides it: gray text, a pixel size from a
            // dimension resource, and no like control.
            val tvContent = itemView.tvContent
            tvContent.setTextColor(getColor(tvContent.context, com.mivelor.zodiac.R.color.gray))
            val context = tvContent.context
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(com.mivelor.zodiac.R.dimen.textSizeNormal))
            itemView.llLike.hide()
        }
        itemView.setOnClickListener { entity() }
        // 子评论
        if (comment.replies.isEmpty() || hideReplies) {
            itemView.flReplyWrapper.hide()
        } else {
            // Replies are ordered by Comment.sortByLike before choosing which ones appear in the
            // preview slots.
            val replies = comment.replies.sortedWith(Comment.sortByLike)
            bindReplies(replies, detail)
        }
    }

    private fun bindReplies(replies: List<Comment>, detail: (Comment?) -> Unit) {
        val flReplyWrapper = itemView.flReplyWrapper
        flReplyWrapper.show()
        flReplyWrapper.setOnClickListener { detail(null) }
        // If the first sorted reply is fresh, it takes the top row and the next two fill the
        // second row; otherwise the first two fill the second row. With 4 replies and the first
        // fresh, row1 gets reply 0, row2 gets replies 1 and 2, and "more" shows since 4 > 3. With
        // 3 non-fresh replies, "more" shows since 3 > 2.
        var newReply: Comment? = if (replies[0].fresh) replies.getOrNull(0) else null
        var yetReply: Comment?
        var moreReply: Comment?
        var moreReplyIsVisible: Boolean
        if (replies[0].fresh) {
            yetReply = replies.getOrNull(1)
            moreReply = replies.getOrNull(2)
            moreReplyIsVisible = replies.size > 3
        } else {
            yetReply = replies.getOrNull(0)
            moreReply = replies.getOrNull(1)
            moreReplyIsVisible = replies.size > 2
        }
        // Every optional row is hidden first so a reused holder shows only the rows this comment
        // fills.
        itemView.tvReplyRow1.hide()
        itemView.flReplyRow2L.hide()
        itemView.flReplyRow2R.hide()
        itemView.rlAllReplies.hide()
        if (newReply != null) {
            val tvReply = itemView.tvReplyRow1
            tvReply.show()
            bindReplyText(tvReply, newReply, detail)
            val bar = flReplyWrapper
            // A lone fresh reply animates the whole wrapper with the single-bar shape; otherwise
            // only the top row gets the top-bar shape. Both callbacks clear fresh, so a later bind
            // places that reply in the normal rows.
            if (replies.size == 1) {
                bar.transition(com.mivelor.zodiac.R.drawable.shape_bar_single) {
                    newReply!!.fresh = false
                }
            } else {
                val flReplyRow1 = itemView.flReplyRow1
                flReplyRow1.transition(com.mivelor.zodiac.R.drawable.shape_bar_top) {
                    newReply!!.fresh = false
                }
            }
        }
        if (yetReply != null) {
            itemView.flReplyRow2L.show()
            bindReplyText(itemView.tvReplyRow2L, yetReply, detail)
        }
        if (moreReply != null) {
            itemView.flReplyRow2R.show()
            bindReplyText(itemView.tvReplyRow2R, moreReply, detail)
        }
        if (moreReplyIsVisible) {
            itemView.rlAllReplies.show()
            // The text receives the total reply count, not the number left hidden.
            itemView.tvMoreReplies.text = itemView.context.getString(com.mivelor.zodiac.R.string.read_more_replies, "${replies.size}")
        }
    }

    private fun toggleLike(comment: Comment) {
        val key = comment.key
        // The early return means this path only adds likes. The view changes before the storage
        // call finishes, and the callbacks below confirm or undo it.
        val likedKeys = UserPrefs.liked!!.toMutableSet()
        if (likedKeys.contains(key)) {
            // 已点赞
            return
        }

        val tvLikeCount = itemView.tvLikeCount
        val ivLike = itemView.ivLike

        // Both branches change like_count and the copied key set and write the set back to
        // UserPrefs, so the model, the preference and the view move together.
        fun applyLike(result: Boolean) {
            val color: Int
            if (result) {
                color = AppUtils.getColor(com.mivelor.zodiac.R.color.primary)
                ivLike.setImageResource(com.mivelor.zodiac.R.drawable.ic_heart_solid)
                ivLike.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                tvLikeCount.setTextColor(color)
                comment.like_count += 1
                likedKeys.add(key)
                UserPrefs.liked = likedKeys
            } else {
                color = AppUtils.getColor(com.mivelor.zodiac.R.color.gray)
                ivLike.setImageResource(com.mivelor.zodiac.R.drawable.ic_heart)
                ivLike.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                tvLikeCount.setTextColor(color)
                comment.like_count -= 1
                likedKeys.remove(key)
                UserPrefs.liked = likedKeys
            }
            if (comment.like_count == 0) {
                tvLikeCount.hide()
            } else {
                tvLikeCount.show()
            }
            tvLikeCount.text = comment.like_count.toString()
        }

        applyLike(true)
        // On success it posts CommentLikedEvent, logs the analytics event and raises the rating
        // will by 3. On failure, applyLike(false) subtracts the count and removes the key again.
        services.storage.actions.likeComment(comment, {
            EventBus.getDefault().post(CommentLikedEvent(comment))
            Analytics.logEvent("action_comment_like")
            RatingPrefs.setRatingWill(RatingPrefs.getRatingWill() + 3)
        }) {
            applyLike(false)
        }
    }

    private fun bindReplyText(tv: TextView, reply: Comment, detail: (Comment?) -> Unit) {
        val text = "<b>${reply.author}</b> : ${reply.content.trim()}"
        tv.text = AppUtils.fromHtml(text) ?: text
        // Preview text is one step smaller than the main content at NORMAL and LARGE, and 16
        // against 20 at XLARGE.
        val size = when (UserPrefs.fontSize) {
            FontSize.NORMAL -> 13f
            FontSize.LARGE -> 14f
            FontSize.XLARGE -> 16f
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        // Tapping a preview passes that specific reply to detail, unlike the wrapper tap, which
        // passes null.
        tv.setOnClickListener { detail(reply) }
    }
}
