/*
 * Shows the wishes for one tier in a scrolling list, with the tier supplied by each subclass
 * through getTier and turned into a coin filter by getCoin. onCreateView fills the adapter once
 * from the query repository: the user's own wishes for MINE, or the coin-filtered list for the
 * other tiers. An empty MINE list shows a placeholder view instead. WishAdapter keeps the rows
 * and, when one of the last rows of a coin tier is bound, loads more through
 * session.network.actions and appends them. WishViewHolder draws each row and handles a one-way
 * like that updates UserPrefs.liked, the server call and the shown count together.
 */
package unnamed

import com.mivelor.zodiac.R

import org.greenrobot.eventbus.EventBus

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivelor.zodiac.model.billing.Wish

import de.hdodenhof.circleimageview.CircleImageView

abstract class BaseTierCache : BaseScreen() {
    /**
     * Created with the screen object rather than the view, so its rows survive when onCreateView
     * runs again.
     */
    private val adapter = WishAdapter()
    /**
     * Read once when the screen object is constructed, so session must be usable by then.
     */
    private val repository = session.network.queries

    abstract fun getTier(): MineTier

    /**
     * The when has no else, so it covers every tier; only MINE yields null, meaning no coin
     * filter.
     */
    protected fun getCoin() : CoinType? = when (getTier()) {
        MineTier.GOLD -> CoinType.GOLD
        MineTier.SILVER -> CoinType.SILVER
        MineTier.COPPER -> CoinType.COPPER
        MineTier.MINE -> null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.wishes_view, container, false)
        val wishList = view.findViewById<RecyclerView>(R.id.wishList)
        wishList.adapter = adapter
        wishList.layoutManager = LinearLayoutManager(wishList.context)
        wishList.setHasFixedSize(false)
        wishList.itemAnimator = null
        val wishes : List<Wish> = if (getTier() == MineTier.MINE) {
            repository.mine
        } else {
            // getCoin() is non-null on this branch, since only MINE maps to null.
            repository.listByCoin(getCoin())
        }
        val empty = view.findViewById<View>(R.id.no_wish_view)
        val main = view.findViewById<View>(R.id.wish_view)
        // Only MINE gets the empty placeholder; an empty coin tier still shows the main view with
        // no rows.
        if (getTier() == MineTier.MINE && wishes.isEmpty()) {
            hideView(main)
            showView(empty)
            ModuleImageCache.loadImage("wishv2_empty.webp", view.findViewById<ImageView>(R.id.wish_list_empty_icon))
        } else {
            showView(main)
            hideView(empty)
            // Guards the long-lived adapter: if the view is rebuilt after 20 initial wishes plus
            // 10 paged ones, itemCount is 30 and nothing is appended again.
            if (adapter.itemCount == 0) adapter.addWishes(wishes.toTypedArray())
        }
        return view
    }

    inner class WishViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(wish: Wish) {
            ModuleImageCache.loadImage("wishv2_crown.webp", itemView.findViewById<ImageView>(R.id.wish_crown))
            // Rows are recycled, so the crown must be hidden explicitly for non-GOLD wishes, not
            // just shown for GOLD.
            if (wish.coin == CoinType.GOLD) showView(itemView.findViewById(R.id.wish_crown)) else hideView(itemView.findViewById(R.id.wish_crown))

            val avatar = itemView.findViewById<CircleImageView>(R.id.wish_zodiac)
            // The drawable named from the lowercased zodiac is the avatar for anonymous wishes and
            // the fallback for remote ones.
            val resId : Int = AppUtils.getResourceId("zodiac_avatar_" + wish.zodiac.name.lowercase(), "drawable")
            val author = itemView.findViewById<TextView>(R.id.wish_author)
            // An empty author means an anonymous wish: placeholder text in the disabled color and
            // the local zodiac avatar, with no remote load.
            if (wish.author.isEmpty()) {
                author.text = itemView.context.getString(R.string.wishv2_anonymous_placeholder)
                author.setTextColor(AppUtils.getColor(R.color.color_disabled_text))
                avatar.setImageResource(resId)
            } else {
                author.setTextColor(AppUtils.getColor(R.color.color_white))
                author.text = wish.author
                // resId is passed as the placeholder, and the trailing lambda also sets the zodiac
                // drawable.
                ImageLoader.loadImageInto(avatar, wish.avatar, resId
                ) {
                    avatar.setImageResource(resId)
                }
            }

            val coinAsset: String = when (wish.coin) {
                CoinType.GOLD -> "wishv2_coin_gold.png"
                CoinType.SILVER -> "wishv2_coin_silver.png"
                CoinType.COPPER -> "wishv2_coin_copper.png"
            }
            ModuleImageCache.loadImage(coinAsset, itemView.findViewById(R.id.wish_entity_coin))
            bindLikes(itemView, wish)
            itemView.findViewById<TextView>(R.id.wish_entity_content).text = wish.content
        }

        private fun bindLikes(itemView: View, wish: Wish) {
            val heartView = itemView.findViewById<ImageView>(R.id.wish_heart)
            val likeCount = itemView.findViewById<TextView>(R.id.wish_like_count)
            // UserPrefs.liked must be non-null here, while the click handler below just returns
            // when it is null.
            val liked = UserPrefs.liked!!.contains(wish.key)
            if (liked) {
                val color = AppUtils.getColor(R.color.color_wish_content)
                heartView.setImageResource(R.drawable.ic_heart_filled)
                heartView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                likeCount.setTextColor(color)
            } else {
                val color = AppUtils.getColor(R.color.color_disabled_text)
                heartView.setImageResource(R.drawable.ic_heart_hollow)
                heartView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                likeCount.setTextColor(color)
            }
            likeCount.text = wish.like.toString()
            // The listener is set again on every bind so it captures the wish currently shown in
            // this recycled row.
            itemView.findViewById<View>(R.id.wish_like_button)
                .setOnClickListener {
                    // The stored set is copied, extended and written back whole; a wish already
                    // liked returns early, so a like cannot be undone here.
                    val liked = UserPrefs.liked?.toMutableSet() ?: return@setOnClickListener
                    if (liked.contains(wish.key)) return@setOnClickListener
                    liked.add(wish.key)
                    UserPrefs.liked = liked
                    session.network.actions.setLike(wish, true)
                    // The count is raised locally, then bindLikes repaints the filled heart and
                    // new count and installs a fresh listener.
                    wish.like += 1
                    bindLikes(itemView, wish)
                    Analytics.logEvent("action_wish_like")
                }
        }
    }

    inner class WishAdapter : RecyclerView.Adapter<WishViewHolder>() {
        private val wishes = mutableListOf<Wish>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.wishes_view_item, parent, false)
            return WishViewHolder(view)
        }

        override fun getItemCount(): Int {
            return wishes.size
        }

        override fun onBindViewHolder(holder: WishViewHolder, position: Int) {
            // Returns quietly for a position outside the current list instead of throwing.
            val wish = wishes.getOrNull(position) ?: return
            holder.bind(wish)
            if (getTier() == MineTier.MINE) return
            // Paging starts near the end: with 20 wishes, size - 3 is 17, so only positions 17, 18
            // and 19 go on.
            if (position < wishes.size - 3) return
            val coin = getCoin() ?: return
            if (!session.network.actions.hasMore(coin)) return
            session.network.actions.loadWishes(coin,
                { wishes: Array<Wish> ->
                    addWishes(wishes)
                    EventBus.getDefault().post(CoinWishesHolder(coin, wishes))
                })
        }

        fun addWishes(wishes: Array<Wish>) {
            // The old size is where the new rows begin: 20 existing plus 10 new gives
            // notifyItemRangeInserted(20, 10). If notifying throws, the list is already extended
            // and the error is only logged.
            val start = this.wishes.size
            this.wishes.addAll(wishes)
            try {
                notifyItemRangeInserted(start, wishes.size)
            } catch (e: Exception) {
                Analytics.logException(e)
            }
        }
    }
}
