/*
 * Builds one wish row. The coin tier picks the cost background, badge image, gold avatar ring and
 * crown visibility. An empty author hides the name and keeps the zodiac avatar. The content is
 * flattened to one line and cut to a configured length. Likes are stored in UserPrefs.liked as a
 * set of wish keys: init reads it to choose the icon, and like() adds this key, updates the count
 * and writes the set back.
 */
package unnamed

import com.mivelor.zodiac.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.billing.Wish
import de.hdodenhof.circleimageview.CircleImageView

class WishBulletView internal constructor(
    context: Context,
    coin: CoinType,
    onClick: (WishBulletView, CoinType, Wish) -> Unit,
    private val wish: Wish
) : LinearLayout(context) {

    private val contentMaxLength = context.resources.getInteger(R.integer.wish_content_max_length)
    private val likeIcon: ImageView
    private val likeText: TextView
    val key: String
    var followed = false

    init {
        setBackgroundColor(AppUtils.getColor(R.color.poll_background))
        setClipToPadding(false)
        setClipChildren(false)

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.hot_wish_bullet, this, true)

        val costView = view.findViewById<View>(R.id.coinCostBackground)
        costView.setBackgroundResource(
            when (coin) {
                CoinType.GOLD -> R.drawable.gold_coin_background
                CoinType.SILVER -> R.drawable.silver_coin_background
                CoinType.COPPER -> R.drawable.copper_coin_background
            }
        )
        val badgeImage = when (coin) {
            CoinType.GOLD -> "wishv2_coin_gold.png"
            CoinType.SILVER -> "wishv2_coin_silver.png"
            CoinType.COPPER -> "wishv2_coin_copper.png"
        }
        ModuleImageCache.loadImage(badgeImage, view.findViewById(R.id.wish_bullet_coin))

        val avatarView = view.findViewById<CircleImageView>(R.id.avatarView)
        if (coin == CoinType.GOLD) avatarView.setBorderColor(context.getColor(R.color.gold_coin_ring))
        val nameView = view.findViewById<TextView>(R.id.nameView)

        val defaultAvatar = AppUtils.getResourceId("zodiac_avatar_" + wish.zodiac.name.lowercase(), "drawable")
        avatarView.setImageResource(defaultAvatar)

        val crownView = view.findViewById<ImageView>(R.id.crownView)
        ModuleImageCache.loadImage("wishv2_crown.webp", crownView)
        crownView.visibility = if (coin == CoinType.GOLD) View.VISIBLE else View.GONE

        // With no author, the name is hidden and only the zodiac avatar is used; otherwise the
        // remote avatar loads with that avatar as the default, and the callback resets to it.
        if (wish.author.isEmpty()) {
            nameView.visibility = View.GONE
        } else {
            nameView.text = context.getString(R.string.wish_item_author, wish.author)
            ImageLoader.loadImageInto(avatarView, wish.avatar, defaultAvatar) { avatarView.setImageResource(defaultAvatar) }
        }
        val contentView = view.findViewById<TextView>(R.id.wish_bullet_content)
        // Newlines become spaces, so the content shows on one line before it is trimmed and cut to
        // contentMaxLength.
        val content = wish.content.replace('\n', ' ')
        contentView.text = AppUtils.ellipsize(content.trim(), contentMaxLength)
        likeIcon = view.findViewById(R.id.wish_bullet_like_icon)
        likeText = view.findViewById(R.id.wish_bullet_like_text)

        key = wish.key

        // init requires the liked set to be present, while like() simply returns when it is null.
        val likedKeys = UserPrefs.liked!!
        likeIcon.setImageResource(if (likedKeys.contains(key)) R.drawable.thumb_up_24px_filled else R.drawable.thumb_up_24px)
        likeText.text = wish.like.toString()

        view.setOnClickListener {
            onClick(this@WishBulletView, coin, wish)
        }

        view.findViewById<View>(R.id.likeLayout).setOnClickListener { this@WishBulletView.like() }
    }

    // Always measure with unspecified specs
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A spec of 0 encodes UNSPECIFIED mode with size 0, so the row takes its content's natural
        // size even beyond the parent's bounds; clipChildren false keeps the overflow visible.
        super.onMeasure(0, 0)
    }

    /**
     * The optional views let a second display of the same wish be updated too. A key that is
     * already liked returns early, so a key adds at most one like. The stored set is copied,
     * changed, then written back at the end.
     */
    fun like(likeIcon: ImageView? = null, likeText: TextView? = null) {
        val likedKeys = UserPrefs.liked?.toMutableSet() ?: return
        if (likedKeys.contains(key)) return

        likedKeys.add(key)
        // The like is sent and the count on the shared wish object is raised in one step, before
        // both displays show the new number.
        ZodiacApp.api.network.actions.setLike(wish, true)
        wish.like += 1

        this.likeText.text = wish.like.toString()
        likeText?.text = wish.like.toString()
        this.likeIcon.setImageResource(R.drawable.thumb_up_24px_filled)
        likeIcon?.setImageResource(R.drawable.thumb_up_24px_filled)
        Analytics.logEvent("action_wish_like")

        UserPrefs.liked = likedKeys
    }

}
