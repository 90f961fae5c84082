/*
 * Shows one feedback entry as either a user message box or a reply box within the same item view.
 * The views are looked up once in init and kept in fields. bind chooses a box by the entry's
 * source, and each helper shows its own box, hides the other and fills content and time.
 */
package unnamed

import com.mivelor.zodiac.R

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mivelor.zodiac.model.Feedback

import java.util.Locale

class FeedbackViewHolder(
    private val context: Context,
    view: View,
    viewType: Int
) : SizedViewHolder(view, viewType) {

    private val userLayout: View
    private val userAvatar: ImageView
    private val userContent: TextView
    private val userZodiac: ImageView

    private val replyLayout: View
    private val replyContent: TextView

    private val userTimeLay: View
    private val userTimeTxt: TextView
    private val replyTimeLay: View
    private val replyTimeTxt: TextView

    init {
        userLayout = view.findViewById(R.id.feedback_user_layout)
        userAvatar = view.findViewById(R.id.feedback_user_avatar)
        userContent = view.findViewById(R.id.feedback_user_content)

        userTimeLay = view.findViewById(R.id.feedback_user_time_layout)
        userTimeTxt = view.findViewById(R.id.feedback_user_time_text)

        userZodiac = view.findViewById(R.id.feedback_user_zodiac)

        replyLayout = view.findViewById(R.id.feedback_reply_layout)
        replyContent = view.findViewById(R.id.feedback_reply_content)

        replyTimeLay = view.findViewById(R.id.feedback_reply_time_layout)
        replyTimeTxt = view.findViewById(R.id.feedback_reply_time_text)
    }

    /**
     * A null entry hides both boxes; a source other than USER or SYSTEM changes nothing, so the
     * holder keeps whatever it showed before.
     */
    fun bind(fb: Feedback?) {
        fb?.let { feedback ->
            when (feedback.source) {
                FeedbackSource.USER -> bindUserBox(feedback)
                FeedbackSource.SYSTEM -> bindReplyBox(feedback)
                else -> {}
            }
        } ?: kotlin.run {
            hideView(userLayout)
            hideView(replyLayout)
        }
    }

    private fun bindUserBox(fb: Feedback) {
        // Without a user the method returns before changing any visibility.
        val user = fb.user ?: return

        showView(userLayout)
        hideView(replyLayout)

        // The drawable is found by name, so a value named ARIES maps to zodiac_avatar_aries;
        // Locale.ROOT keeps the lowercasing independent of the device language.
        val iconId = AppUtils.getResourceId(
            "zodiac_avatar_${user.zodiac.name.toLowerCase(Locale.ROOT)}",
            "drawable"
        )
        userZodiac.setImageResource(iconId)

        user.avatar.let { avatar ->
            if (avatar.isNullOrEmpty()) {
                hideView(userZodiac)
                userAvatar.setImageResource(iconId)
            } else {
                // The zodiac icon is also passed to the loader, and the two callbacks show or hide
                // the badge depending on how the load ends.
                ImageLoader.loadImageInto(
                    userAvatar,
                    avatar,
                    iconId,
                    { showView(userZodiac) },
                    { hideView(userZodiac) }
                )
            }
        }

        userContent.text = fb.content

        // A null timestamp hides the whole time row rather than leaving empty text.
        fb.timestamp.let { timestamp ->
            if (timestamp == null) {
                hideView(userTimeLay)
            } else {
                showView(userTimeLay)
                userTimeTxt.text = AppUtils.getRelativeTime(timestamp.time)
            }
        }
    }

    /**
     * Unlike the user box, the reply box needs no user and shows no avatar.
     */
    private fun bindReplyBox(fb: Feedback) {
        hideView(userLayout)
        showView(replyLayout)

        replyContent.text = fb.content

        fb.timestamp.let { timestamp ->
            if (timestamp == null) {
                hideView(replyTimeLay)
            } else {
                showView(replyTimeLay)
                replyTimeTxt.text = AppUtils.getRelativeTime(timestamp.time)
            }
        }
    }

}
