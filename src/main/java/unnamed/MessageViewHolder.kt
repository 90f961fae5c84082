/*
 * Binds one Message to a list row: avatar with a zodiac overlay, sender, relative time, a reply or
 * like line, and the origin text. The read state sets the badge and the content colour. A click on
 * an unread message marks it read both locally and through the events API, posts it on EventBus,
 * and recolours the row after a delay. The callback set from outside runs on every click.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.Message

import org.greenrobot.eventbus.EventBus

class MessageViewHolder(private val context: Context, view: View, viewType: Int) : SizedViewHolder(view, viewType) {

    private val messageManager = ZodiacApp.api.events
    private val authorAvatar: ImageView = view.findViewById(R.id.message_author_avatar)
    private val authorZodiac: ImageView = view.findViewById(R.id.message_author_zodiac)
    private val othersAvatar: View = view.findViewById(R.id.message_others_avatar)
    private val badge: ImageView = view.findViewById(R.id.message_badge)
    private val content: TextView = view.findViewById(R.id.message_content)
    private val fromName: TextView = view.findViewById(R.id.message_from_name)
    private val time: TextView = view.findViewById(R.id.message_time)
    private val type: TextView = view.findViewById(R.id.message_type)
    private val origin: TextView = view.findViewById(R.id.message_origin)
    /**
     * A no-op until setReadCallback replaces it.
     */
    private var readCallback: () -> Unit = {}

    fun bind(data: Message) {
        // The drawable name is built from the lowercased zodiac name, e.g. a zodiac named LEO
        // gives zodiac_avatar_leo.
        val zodiacAvatar = AppUtils.getResourceId("zodiac_avatar_${data.from.zodiac.name.lowercase()}", "drawable")
        authorZodiac.setImageResource(zodiacAvatar)

        if (data.from.avatar.isNullOrEmpty()) {
            hideView(authorZodiac)
            authorAvatar.setImageResource(zodiacAvatar)
        } else {
            // The zodiac drawable is the placeholder. One callback shows the overlay and the other
            // hides it.
            ImageLoader.loadImageInto(authorAvatar, data.from.avatar, zodiacAvatar, {
                showView(authorZodiac)
            }, {
                hideView(authorZodiac)
            })
        }

        fromName.text = data.from.name
        time.text = AppUtils.getRelativeTime(data.timestamp.time)

        if (data.type == MessageType.REPLY) {
            showView(content)
            hideView(othersAvatar)

            val reply = data.reply
            // A reply message with no reply body shows no content text.
            if (reply != null) {
                if (reply.activated) {
                    content.text = reply.content
                } else {
                    content.text = context.getText(R.string.message_card_content_hidden)
                }
            } else {
                content.text = ""
            }

            type.text = context.getString(R.string.message_card_type_reply)
        } else {
            hideView(content)

            // A missing like count counts as one. With 4 likes, the plural text is chosen for 3
            // others; with 1 like, the single-like string is used.
            val likeCount = data.like_count ?: 1
            if (likeCount > 1) {
                showView(othersAvatar)
                type.text = context.resources.getQuantityString(
                    R.plurals.like_me_others,
                    likeCount - 1,
                    likeCount - 1
                )
            } else {
                hideView(othersAvatar)
                type.text = context.getString(R.string.like_me_only)
            }
        }

        origin.text = data.origin.content

        // Set again on each bind because the holder is reused for other messages.
        itemView.setOnClickListener {
            onMessageClick(data)
        }

        applyReadColors(data)
    }

    private fun applyReadColors(message: Message) {
        if (message.read) {
            // Invisible rather than gone, so the badge keeps its layout space.
            makeInvisibleView(badge)
            content.setTextColor(context.getColor(R.color.text_secondary))
        } else {
            showView(badge)
            content.setTextColor(context.getColor(R.color.text_primary))
        }
    }

    private fun onMessageClick(message: Message) {
        // Only a click on an unread message marks it. Later clicks only run the callback.
        if (!message.read) {
            message.read = true
            messageManager.markRead(message.id)
            EventBus.getDefault().post(MessageHolder(message))

            // The recolour is delayed and reads the message's updated read flag.
            AppUtils.postDelayed(500) {
                applyReadColors(message)
            }
        }
        readCallback()
    }

    fun setReadCallback(callback: () -> Unit) {
        readCallback = callback
    }

}
