/*
 * Binds one article row that exists in two layouts, a small and a large container, inside the same
 * item view. setDisplaySize stores the mode and shows one container. Every later setter reads that
 * mode to pick the small or large copy of its view, so setDisplaySize must run before the content
 * setters. The forward view, the image card and favorite mode all call the clickCallback field
 * when a click happens, so replacing it later still affects them. Favorite mode keeps a local
 * bookmarked flag that toggleFavorite flips and reports through toggleCallback.
 */
package unnamed

import com.mivelor.zodiac.R

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.mivelor.zodiac.ZodiacApp

class ArticleHolder(view: View, viewType: Int) : SizedViewHolder(view, viewType) {

    companion object {
        /**
         * Read once from app resources when the class is first used; setImage subtracts it from
         * the holder's width when sizing images.
         */
        private val sideMargin = ZodiacApp.instance.resources.getDimension(R.dimen.sideMargin)
    }

    enum class DisplaySize {
        LARGE, SMALL
    }

    /**
     * Bookmark state for favorite mode; it never comes from the bound data, setFavoriteMode resets
     * it to false and toggleFavorite flips it.
     */
    private var bookmarked = false

    /**
     * Starts as SMALL, so setters called before setDisplaySize target the small container's views.
     */
    private var displaySize = DisplaySize.SMALL

    /**
     * The default no-op lambdas mean a click or toggle before a callback is set does nothing.
     */
    private var clickCallback: () -> Unit = {}
    private var toggleCallback: (Boolean) -> Unit = {}

    fun setDisplaySize(mode: DisplaySize) {
        this.displaySize = mode
        when (mode) {
            DisplaySize.SMALL -> {
                itemView.findViewById<View>(R.id.article_small_container).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.article_large_container).visibility = View.GONE
            }
            DisplaySize.LARGE -> {
                itemView.findViewById<View>(R.id.article_small_container).visibility = View.GONE
                itemView.findViewById<View>(R.id.article_large_container).visibility = View.VISIBLE
            }
        }
    }

    init {
        // The item itself stays transparent; applyBackground colors the two containers instead.
        itemView.setBackgroundColor(AppUtils.getColor(android.R.color.transparent))
    }

    /**
     * Colors both containers, not only the visible one, so switching display size later keeps the
     * same color.
     */
    override fun applyBackground(colorId: Int) {
        val color = AppUtils.getColor(colorId)
        itemView.findViewById<View>(R.id.article_small_container).setBackgroundColor(color)
        itemView.findViewById<View>(R.id.article_large_container).setBackgroundColor(color)
    }

    /**
     * The margin view and the line view always end up in opposite visibility states.
     */
    fun setDividerVisible(visible: Boolean) {
        if (visible) {
            itemView.findViewById<View>(R.id.article_divider_margin).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.article_divider_line).visibility = View.GONE
        } else {
            itemView.findViewById<View>(R.id.article_divider_margin).visibility = View.GONE
            itemView.findViewById<View>(R.id.article_divider_line).visibility = View.VISIBLE
        }
    }

    /**
     * Null or empty input clears the previous text, so a recycled holder does not keep stale
     * content. The same applies to author, avatar and image.
     */
    fun setTitle(title: String?) {
        val titleView = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<TextView>(R.id.article_small_title)
            DisplaySize.LARGE -> itemView.findViewById<TextView>(R.id.article_large_title)
        }
        if (title.isNullOrEmpty()) {
            titleView.text = ""
            return
        }
        titleView.text = title.trim()
    }

    fun setAuthor(author: String?) {
        val authorView = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<TextView>(R.id.article_small_author)
            DisplaySize.LARGE -> itemView.findViewById<TextView>(R.id.article_large_author)
        }
        if (author.isNullOrEmpty()) {
            authorView.text = ""
            return
        }
        authorView.text = author.trim()
    }

    fun setAvatar(url: String?) {
        val avatarView = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<ImageView>(R.id.article_small_avatar)
            DisplaySize.LARGE -> itemView.findViewById<ImageView>(R.id.article_large_avatar)
        }
        if (url.isNullOrEmpty()) {
            avatarView.setImageDrawable(null)
            return
        }
        AppUtils.loadImage(avatarView, url)
    }

    /**
     * Looks the post up by key; when none is found the count text is left as it was, which on a
     * recycled holder may be the previous article's count.
     */
    fun loadCommentCount(key: String) {
        val post = ZodiacApp.api.settings.getPost(key)

        post?.let { post ->
            val commentCountView = when (displaySize) {
                DisplaySize.SMALL -> itemView.findViewById<TextView>(R.id.article_small_comment_text)
                DisplaySize.LARGE -> itemView.findViewById<TextView>(R.id.article_large_comment_text)
            }
            commentCountView.text = post.comment_count.toString()
        }
    }

    fun setLike(likeCount: Int, liked: Boolean) {
        val likeCountView = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<TextView>(R.id.article_small_like_text)
            DisplaySize.LARGE -> itemView.findViewById<TextView>(R.id.article_large_like_text)
        }
        likeCountView.text = likeCount.toString()

        val likeIconView = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<ImageView>(R.id.article_small_like_icon)
            DisplaySize.LARGE -> itemView.findViewById<ImageView>(R.id.article_large_like_icon)
        }
        // Liked uses the filled icon and the accent color, otherwise the outline icon and grey;
        // the same color tints both the icon (SRC_IN keeps the icon's shape and replaces its
        // colors) and the count text.
        if (liked) {
            val color = AppUtils.getColor(R.color.colorAccent)
            likeIconView.setImageResource(R.drawable.ic_like_filled)
            likeIconView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            likeCountView.setTextColor(color)
        } else {
            val color = AppUtils.getColor(R.color.textColorGrey)
            likeIconView.setImageResource(R.drawable.ic_like_not)
            likeIconView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            likeCountView.setTextColor(color)
        }
    }

    fun setSubtitle(subtitle: String?) {
        val subtitleView = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<TextView>(R.id.article_small_subtitle)
            DisplaySize.LARGE -> itemView.findViewById<TextView>(R.id.article_large_subtitle)
        }
        // An empty subtitle hides the view, and a non-empty one sets it back to VISIBLE.
        if (subtitle.isNullOrEmpty()) {
            subtitleView.visibility = View.GONE
        } else {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = subtitle.trim()
        }
    }

    /**
     * The background and the count text are set even when the layout is hidden.
     */
    fun setGallery(visible: Boolean, galleryCount: Int) {
        val galleryLayout = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<View>(R.id.article_small_gallery_layout)
            DisplaySize.LARGE -> itemView.findViewById<View>(R.id.article_large_gallery_layout)
        }
        galleryLayout.visibility = when (visible) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        // Accounts on the FREE tier get the locked background variant, every other tier the
        // regular one, each in a small and a large size.
        val isFree =
            RestrictionManager.getInstance().getTier() == RestrictionManager.AccessTier.FREE
        val galleryBgRes = when (isFree) {
            true -> when (displaySize) {
                DisplaySize.LARGE -> R.drawable.locked_gallery_bg_lg
                DisplaySize.SMALL -> R.drawable.locked_gallery_bg_sm
            }
            else -> when (displaySize) {
                DisplaySize.LARGE -> R.drawable.gallery_bg_lg
                DisplaySize.SMALL -> R.drawable.gallery_bg_sm
            }
        }
        galleryLayout.setBackgroundResource(galleryBgRes)

        val galleryCountView = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<TextView>(R.id.article_small_gallery_text)
            DisplaySize.LARGE -> itemView.findViewById<TextView>(R.id.article_large_gallery_text)
        }
        galleryCountView.text = galleryCount.toString()
    }

    fun setImage(url: String?) {
        val imageLayout = when (displaySize) {
            DisplaySize.SMALL -> itemView.findViewById<ViewGroup>(R.id.article_small_image)
            DisplaySize.LARGE -> itemView.findViewById<ViewGroup>(R.id.article_large_image)
        }
        // Removing the views clears any card left from a previous bind.
        if (url.isNullOrEmpty()) {
            imageLayout.removeAllViews()
            return
        }
        // small images take a third of the width at 3:2, large ones the full width at 16:9
        val imageWidth = when (displaySize) {
            DisplaySize.SMALL -> width / 3 - sideMargin
            DisplaySize.LARGE -> width - sideMargin * 2
        }
        // For example, with a width of 900 and a side margin of 30, a small image is 900/3 − 30 =
        // 270 wide and 270/1.5 = 180 high, and a large one is 840 wide and 840/(16/9) = 472.5
        // high, truncated to 472 by toInt.
        val imageHeight = imageWidth / when (displaySize) {
            DisplaySize.SMALL -> 1.5f
            DisplaySize.LARGE -> 16.0f / 9.0f
        }

        // Old cards are removed before adding, so the layout holds exactly one card.
        imageLayout.removeAllViews()
        val imageSize = when (displaySize) {
            DisplaySize.SMALL -> ImageCardView.CornerStyle.SMALL
            DisplaySize.LARGE -> ImageCardView.CornerStyle.LARGE
        }

        // Only small cards pass true as the fifth argument; the click lambda reads clickCallback
        // at click time, so a callback set after this call still applies.
        val imageCard = ImageCardView(
            imageLayout.context,
            imageWidth.toInt(),
            imageHeight.toInt(),
            imageSize,
            this.displaySize == DisplaySize.SMALL,
            true,
            { clickCallback() })
        imageLayout.addView(imageCard)
        // Small images load the URL with the .p20 suffix appended; large ones load it unchanged.
        imageCard.load(
            when (displaySize) {
                DisplaySize.SMALL -> "${url}.p20"
                DisplaySize.LARGE -> url
            }
        )
    }

    /**
     * Also sets the forward view's listener directly; a later setFavoriteMode call replaces that
     * listener.
     */
    fun setClickCallback(callback: () -> Unit) {
        this.clickCallback = callback
        itemView.findViewById<View>(R.id.content_forward_view).setOnClickListener {
            callback()
        }
    }

    fun setToggleCallback(callback: (Boolean) -> Unit) {
        this.toggleCallback = callback
    }

    /**
     * In LARGE mode this returns before touching listeners, the offset or the bookmark state.
     */
    fun setFavoriteMode(favoriteMode: Boolean) {
        if (displaySize == DisplaySize.LARGE) {
            return  // no favorite mode
        }
        val forwardLayout = itemView.findViewById<View>(R.id.content_forward_view)
        val hiddenLayout = itemView.findViewById<View>(R.id.favorite_action_layout)
        // Favorite mode offsets the favorite action layout by 56dp and makes a click toggle the
        // bookmark instead of calling clickCallback; leaving it puts the offset back to 0 and
        // routes clicks to clickCallback.
        if (favoriteMode) {
            forwardLayout.setOnClickListener {
                toggleFavorite()
            }
            hiddenLayout.translationX = AppUtils.dpToPx(56f).toFloat()
        } else {
            forwardLayout.setOnClickListener {
                clickCallback()
            }
            hiddenLayout.translationX = 0.0f
        }
        // Every call resets the bookmark to unfilled, whatever its earlier state, so a recycled
        // holder starts unbookmarked.
        bookmarked = false
        itemView.findViewById<ImageView>(R.id.bookmark_icon)
            .setColorFilter(AppUtils.getColor(R.color.favoriteEmpty))
    }

    /**
     * Flips the flag, recolors the icon to match and only then reports, so the first tap after
     * setFavoriteMode passes true to toggleCallback.
     */
    private fun toggleFavorite() {
        bookmarked = !bookmarked
        val colorId = if (bookmarked) R.color.favoriteFilled else R.color.favoriteEmpty
        itemView.findViewById<ImageView>(R.id.bookmark_icon).let {
            it.setColorFilter(AppUtils.getColor(colorId))
        }
        toggleCallback(bookmarked)
    }

}
