/*
 * Shows the detail screen for one notification message, either a reply to the user's post or a set
 * of likes on it. onCreate sets up the header, then isFromPush resolves the message from the
 * intent's "message_id" extra and stores it in the message field; if no message is found, the
 * screen shows a toast and finishes. Reply messages go through bindReplyMessage, which also builds
 * a CommentBar. Like messages go through bindLikeMessage, which builds an avatar strip. Both call
 * bindSource, whose asynchronous article lookup sets fromGallery, and onSourceClick reads that
 * flag to choose where to navigate. The commentBar field is shared by editingListener and
 * finishActivity, so leaving the screen first closes an open composer.
 */
package com.mivelor.zodiac.view.activity

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.mivelor.zodiac.model.Comment
import com.mivelor.zodiac.model.Message
import com.mivelor.zodiac.view.activity.article.ArticleActivity
import com.mivelor.zodiac.view.activity.article.GalleryActivity
import com.mivelor.zodiac.view.activity.poll.PollActivity
import com.mivelor.zodiac.view.custom.typeface.BoldTextView
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import com.mivelor.zodiac.view.custom.typeface.RegularTextView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.CommentBar
import unnamed.CommentBarListener
import unnamed.FinishableActivity
import unnamed.ImageCardView
import unnamed.ImageLoader
import unnamed.MessageType
import unnamed.PostSession
import unnamed.PostType
import com.mivelor.zodiac.R
import unnamed.Zodiac

class MessageDetailActivity : FinishableActivity() {
    /**
     * Set only inside isFromPush. After the checks in onCreate it is non-null for the rest of the
     * screen's life.
     */
    private var message: Message? = null
    /**
     * Stays false until the loadEntity callback in bindSource arrives, so a tap on the source
     * before then opens ArticleActivity even for a gallery post.
     */
    protected var fromGallery: Boolean = false
    /**
     * Non-null only for a reply message that has a reply. For any other message, finishActivity
     * simply finishes.
     */
    protected var commentBar: CommentBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = AppUtils.getColor(R.color.sge_color_panel)
        findViewById<LinearLayout>(R.id.header_left_button).show()
        // Routed through finishActivity rather than finish, so the header button closes an open
        // composer before it leaves the screen.
        findViewById<LinearLayout>(R.id.header_left_button).setOnClickListener { finishActivity() }
        findViewById<MediumTextView>(R.id.header_title).text = getString(R.string.activity_title_message_detail)
        // isFromPush fills the message field as a side effect, so it must run before the null
        // check below and before any binding.
        if (!isFromPush(intent)) {
            finishWithError()
            return
        }
        if (message == null) {
            finishWithError()
            return
        }
        Analytics.logEvent("action_message_detail_enter")
        // Message types other than REPLY and LIKE leave the inflated layout unbound.
        when (message!!.type) {
            MessageType.REPLY -> bindReplyMessage(message!!)
            MessageType.LIKE -> bindLikeMessage(message!!)
            else -> {}
        }
    }

    private fun isFromPush(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        val key = intent.getStringExtra("message_id")
        if (key == null) {
            return false
        }
        // A key that is not all digits, or that is too large for an Int (toInt throws and the
        // catch swallows it), leaves km at 0. For example, "abc" and "99999999999" are both looked
        // up as id 0.
        var km = 0
        try {
            if (TextUtils.isDigitsOnly(key)) {
                km = key.toInt()
            }
        } catch (e: Exception) {
        }
        // The local value shadows the field and is copied into it only when the lookup succeeds.
        val message = appState.events.getById(km)
        if (message != null) {
            this.message = message
            return true
        }
        return false
    }

    private fun bindLikeMessage(message: Message) {
        if (message.type != MessageType.LIKE) {
            return
        }
        // The like layout hides the reply-only views that bindReplyMessage shows, so the two
        // bindings leave the screen in opposite states.
        findViewById<LinearLayout>(R.id.message_origin_card).hide()
        findViewById<View>(R.id.message_dot).hide()
        findViewById<MediumTextView>(R.id.message_type).hide()
        findViewById<View>(R.id.message_divider).hide()
        findViewById<LinearLayout>(R.id.message_like_card).show()

        // The drawable name is built from the lowercased zodiac string, e.g. "LEO" becomes
        // "zodiac_avatar_leo". Unlike the reply binding, it reads origin.zodiac directly rather
        // than an enum name.
        val fromZodiacRef = message.origin.zodiac.lowercase(Locale.ROOT)
        val fromZodiacRes = AppUtils.getResourceId("zodiac_avatar_$fromZodiacRef", "drawable")
        // The small zodiac badge starts hidden and appears only when the remote avatar loads. With
        // no avatar URL, the zodiac drawable becomes the main avatar instead.
        findViewById<CircleImageView>(R.id.message_author_zodiac).hide()
        if (message.origin.avatar.isNullOrEmpty()) {
            findViewById<CircleImageView>(R.id.message_author_avatar).setImageResource(fromZodiacRes)
        } else {
            findViewById<CircleImageView>(R.id.message_author_zodiac).setImageResource(fromZodiacRes)
            ImageLoader.loadImageInto(
                findViewById<CircleImageView>(R.id.message_author_avatar),
                message.origin.avatar,
                fromZodiacRes,
                success = { findViewById<CircleImageView>(R.id.message_author_zodiac).show() },
                failure = { findViewById<CircleImageView>(R.id.message_author_zodiac).hide() }
            )
        }
        findViewById<BoldTextView>(R.id.message_from_name).text = message.origin.author
        findViewById<MediumTextView>(R.id.message_time).text =
            AppUtils.getRelativeTime(message.origin.timestamp.time)

        findViewById<MediumTextView>(R.id.message_content).text = message.origin.content
        bindSource(message)

        // When no users are listed, the like card is hidden. The author and source views above
        // stay filled.
        if (message.like_users == null || message.like_users.isEmpty()) {
            findViewById<LinearLayout>(R.id.message_like_card).hide()
            return
        }
        findViewById<ImageView>(R.id.message_like_icon).setColorFilter(
            getColor(R.color.sge_color_accent),
            PorterDuff.Mode.SRC_IN
        )
        // Takes the larger of the listed users and the stored count, e.g. 3 listed users with
        // like_count 12 gives 12.
        val likeCount = max(message.like_users.size, message.origin.like_count)
        findViewById<MediumTextView>(R.id.message_like_count).text = likeCount.toString()

        // Captured by the local function below and incremented on every call, including calls that
        // add nothing.
        var displayedAvatarCounter = 0
        val avatarHolder = findViewById<LinearLayout>(R.id.message_like_avatar_holder)
        avatarHolder.removeAllViews()

        // At most nine avatars are shown; the rest is hinted by an ellipsis icon
        fun addLikeAvatar(zodiac: Zodiac, avatar: String?) {
            // From the tenth call onward the function returns before creating a view.
            displayedAvatarCounter++
            if (displayedAvatarCounter > 9) {
                return
            }
            val zodiacImageView = CircleImageView(this)
            zodiacImageView.borderColor = getColor(R.color.white)
            zodiacImageView.borderWidth = AppUtils.dpToPx(1f)
            avatarHolder.addView(zodiacImageView)
            AppUtils.setSize(zodiacImageView, AppUtils.dpToPx(20f), AppUtils.dpToPx(20f))
            AppUtils.setMargins(zodiacImageView, right = AppUtils.dpToPx(4f))
            val zodiacRef = zodiac.name.lowercase(Locale.ROOT)
            val zodiacRes = AppUtils.getResourceId("zodiac_avatar_$zodiacRef", "drawable")
            if (avatar.isNullOrEmpty()) {
                zodiacImageView.setImageDrawable(getDrawable(zodiacRes))
            } else {
                ImageLoader.loadImageInto(zodiacImageView, avatar, zodiacRes)
            }
        }

        // Listed users come first, with their own avatars where present.
        for(userShare in message.like_users) {
            addLikeAvatar(userShare.zodiac, userShare.avatar)
        }

        // Fills the remaining slots up to nine with zodiac-only avatars. With 3 listed users and
        // likeCount 12, min(9, 12) - 3 = 6 zodiacs are requested for the origin key.
        val nRandomZodiacs = min(9, likeCount) - message.like_users.size
        val singletonZodiacs = appState.storage.queries.getZodiacs(message.origin.key, nRandomZodiacs)
        for(zodiac in singletonZodiacs) {
            addLikeAvatar(zodiac, null)
        }

        // With 12 likes, the ellipsis icon follows the nine avatars. With exactly 9 likes, no icon
        // is added.
        if (likeCount > 9) {
            val zodiacMore = ImageView(this)
            zodiacMore.setImageResource(R.drawable.ic_ellipsis)
            avatarHolder.addView(zodiacMore)
            AppUtils.setSize(zodiacMore, AppUtils.dpToPx(20f), AppUtils.dpToPx(20f))
            AppUtils.setMargins(zodiacMore, right = AppUtils.dpToPx(4f))
        }
    }

    private fun bindReplyMessage(message: Message) {
        if (message.type != MessageType.REPLY) {
            return
        }
        // Shows the origin card and reply header and hides the like card, mirroring
        // bindLikeMessage.
        findViewById<LinearLayout>(R.id.message_origin_card).show()
        findViewById<View>(R.id.message_dot).show()
        findViewById<MediumTextView>(R.id.message_type).show()
        findViewById<View>(R.id.message_divider).show()
        findViewById<LinearLayout>(R.id.message_like_card).hide()

        val fromZodiacRef = message.from.zodiac.name.lowercase(Locale.ROOT)
        val fromZodiacRes = AppUtils.getResourceId("zodiac_avatar_$fromZodiacRef", "drawable")
        findViewById<CircleImageView>(R.id.message_author_zodiac).hide()
        if (message.from.avatar.isNullOrEmpty()) {
            findViewById<CircleImageView>(R.id.message_author_avatar).setImageResource(fromZodiacRes)
        } else {
            findViewById<CircleImageView>(R.id.message_author_zodiac).setImageResource(fromZodiacRes)
            ImageLoader.loadImageInto(
                findViewById<CircleImageView>(R.id.message_author_avatar),
                message.from.avatar,
                fromZodiacRes,
                success = { findViewById<CircleImageView>(R.id.message_author_zodiac).show() },
                failure = { findViewById<CircleImageView>(R.id.message_author_zodiac).hide() }
            )
        }
        findViewById<BoldTextView>(R.id.message_from_name).text = message.from.name
        // The header time comes from the message itself, while the origin card further down uses
        // the origin's own timestamp.
        findViewById<MediumTextView>(R.id.message_time).text =
            AppUtils.getRelativeTime(message.timestamp.time)
        findViewById<MediumTextView>(R.id.message_type).text =
            getString(R.string.message_card_type_reply)

        val reply = message.reply
        // With a null reply, message_content keeps whatever the layout provides.
        if (reply != null) {
            // Inactive replies show a hidden-content placeholder instead of their text.
            if (reply.activated) {
                findViewById<MediumTextView>(R.id.message_content).text = reply.content
            } else {
                findViewById<MediumTextView>(R.id.message_content).text =
                    getText(R.string.message_card_content_hidden)
            }
        }

        findViewById<MediumTextView>(R.id.message_origin_time).text =
            AppUtils.getRelativeTime(message.origin.timestamp.time)
        findViewById<MediumTextView>(R.id.message_origin_content).text = message.origin.content
        bindSource(message)

        // This binding requires a reply. A null reply returns here, after the views above are
        // already filled.
        val comment = reply ?: return

        // The composer starts closed. The bar is kept in the field so the editing mask and
        // finishActivity can close it later.
        val commentBar = CommentBar(this, comment, false, editingListener)
        commentBar.closeComposer()
        this.commentBar = commentBar
        // The holder is cleared first, so binding again replaces the bar rather than stacking a
        // second one.
        findViewById<LinearLayout>(R.id.message_bottom_actionbar_holder).removeAllViews()
        findViewById<LinearLayout>(R.id.message_bottom_actionbar_holder).addView(commentBar)
        // A tap on the comment card is forwarded to the bar's postComment.
        findViewById<LinearLayout>(R.id.message_comment_card).setOnClickListener {
            commentBar.postComment()
        }

        // Make sure the reply is listed among the replies of its root comment
        try {
            var commentExists = false
            // Matches by key over the entire replies list. Any exception from the lookup or the
            // insertion is logged, and the screen carries on.
            for(i in comment.getRootComment().replies) {
                if (i.key == comment.key) {
                    commentExists = true
                }
            }
            if (!commentExists) {
                (comment.getRootComment().replies as MutableList<Comment>).add(0, comment)
            }
        } catch (e: Exception) {
            Analytics.logException(e)
        }
    }

    private fun bindSource(message: Message) {
        findViewById<BoldTextView>(R.id.message_source_title).text = message.source_title

        val margin = resources.getDimension(R.dimen.margin_default)
        // The banner width is the screen width minus five default margins, divided by three, and
        // the height is two thirds of that. For example, 1080 px with 16 px margins gives 1000 / 3
        // ≈ 333 by 222 px after truncation.
        val screenWidth = AppUtils.getScreenWidth() - ((5f) * margin)
        val cardWidth = screenWidth / 3f
        val cardHeight = cardWidth * 2f / 3f
        // The banner is cleared before the card is added, so rebinding does not duplicate it.
        findViewById<LinearLayout>(R.id.message_source_banner).removeAllViews()
        val imageCard = ImageCardView(
            findViewById<LinearLayout>(R.id.message_source_banner).context,
            cardWidth.toInt(),
            cardHeight.toInt(),
            ImageCardView.CornerStyle.SMALL,
            true,
            true
        ) { onSourceClick(message) }
        findViewById<LinearLayout>(R.id.message_source_banner).addView(imageCard)
        imageCard.load(message.source_banner + ".p20")

        findViewById<LinearLayout>(R.id.message_source_card).setOnClickListener {
            onSourceClick(message)
        }

        // Only article sources are looked up. On success the callback sets fromGallery and, for
        // galleries, shows the paragraph count. The failure callback does nothing, so fromGallery
        // stays false.
        if (message.source_type == PostType.ARTICLE) {
            appState.settings.loadEntity(message.source_key, {
                this.fromGallery = it.gallery
                if (this.fromGallery) {
                    findViewById<LinearLayout>(R.id.message_gallery_layout).show()
                    findViewById<RegularTextView>(R.id.message_gallery_text).text =
                        PostSession.countParagraphs(it.paragraphs).toString()
                }
            }, {})
        }
    }

    /**
     * Article sources open GalleryActivity or ArticleActivity depending on fromGallery, are marked
     * done and log three events. Poll sources open PollActivity. Any other type only logs an
     * exception and does not navigate.
     */
    private fun onSourceClick(message: Message) {
        when (message.source_type) {
            PostType.ARTICLE -> {
                val options = Bundle()
                options.putString("post_key", message.source_key)
                if (fromGallery) {
                    navigateWithParams(GalleryActivity::class.java, options)
                } else {
                    navigateWithParams(ArticleActivity::class.java, options)
                }
                appState.settings.markDone(message.source_key)
                Analytics.logEvent("action_post_click")
                Analytics.logEvent("action_content_click")
                Analytics.logEvent("action_post_click_from_message")
            }
            PostType.POLL -> {
                val options = Bundle()
                options.putString("poll_key", message.source_key)
                navigateWithParams(PollActivity::class.java, options)
                Analytics.logEvent("action_poll_click")
                Analytics.logEvent("action_content_click")
                Analytics.logEvent("action_poll_click_from_message")
            }
            else -> {
                Analytics.logException(IllegalStateException("clicked unknown source"))
            }
        }
    }

    /**
     * Initialized when the activity is constructed, so it already exists when bindReplyMessage
     * passes it to CommentBar during onCreate.
     */
    private val editingListener = object : CommentBarListener {

        override fun onComposeChanged(editing: Boolean) {
            if (editing) {
                val editingMask = findViewById<View>(R.id.message_editing_mask)
                // While composing, the mask fades in from transparent to opaque. When editing
                // ends, it is hidden at once without animation.
                editingMask.alpha = 0f
                editingMask.show()
                editingMask.animate().alpha(1f).start()
                editingMask.setOnClickListener {
                    // Tapping the mask closes the composer, which in turn should report editing
                    // false and hide the mask.
                    commentBar?.closeComposer()
                }
            } else {
                findViewById<View>(R.id.message_editing_mask).hide()
            }
        }
    }

    /**
     * Used when the message cannot be resolved. It shows a long toast, logs an error event and
     * closes the screen.
     */
    private fun finishWithError() {
        Toast.makeText(mContext, R.string.msg_failed_message_detail_page, Toast.LENGTH_LONG).show()
        Analytics.logEvent("error_message_no_id_specified")
        finish()
    }

    override fun finishActivity() {
        // The first back press with an open composer only closes it. The screen finishes when no
        // bar exists or the bar is not editing.
        commentBar.let {
            if (it != null && it.isEditing()) {
                it.closeComposer()
            } else {
                finish()
            }
        }
    }

    companion object
}
