/*
 * Shows a fixed two-column grid of six feature cards, and each card opens its own activity.
 * ModuleAdapter supplies the modules in a set order. ModuleViewHolder sizes each card from the
 * screen width and sets its image, mask, VIP badge and click target. SpacingDecoration adds the
 * gaps that the width calculation reserves. While registered on EventBus, a feature-tab event
 * scrolls the grid to the top, and a refresh event rebinds every card so the mask and badge are
 * re-evaluated.
 */
package unnamed

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.module.CompatibleActivity
import com.mivelor.zodiac.view.activity.module.FortuneCookieActivity
import com.mivelor.zodiac.view.activity.module.MagicBallActivity
import com.mivelor.zodiac.view.activity.module.TarotActivity
import com.mivelor.zodiac.view.activity.palm.PalmV2Activity
import com.mivelor.zodiac.view.activity.wish.WishFountainActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.ceil

class ModuleListFragment : BaseScreen() {

    companion object

    /**
     * Created with the fragment, so it outlives view recreation.
     */
    protected val adapter: ModuleAdapter = ModuleAdapter()
    /**
     * Gap in pixels, truncated to an int. Both the card width in onBindViewHolder and
     * SpacingDecoration use it.
     */
    protected val spacing: Int = ZodiacApp.instance.resources.getDimension(R.dimen.dimen_5).toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.layout_fragment_module, container, false)
        // A local copy of the inherited property, so the lines below need no null checks.
        val rootView = rootView!!

        val list = rootView.findViewById(R.id.fragment_module_list) as RecyclerView
        list.adapter = adapter
        list.setHasFixedSize(true)
        // The two columns here must match columnCount in SpacingDecoration and the divisor in the
        // card width.
        list.layoutManager = GridLayoutManager(rootView.context, 2)
        list.addItemDecoration(SpacingDecoration())

        return rootView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainPageHolder) {
        if (event.page == MainActivity.Tab.FEATURE && rootView != null) {
            val list = rootView!!.findViewById(R.id.fragment_module_list) as RecyclerView
            list.scrollToPosition(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ModuleRefreshEvent) {
        adapter.notifyDataSetChanged()
    }

    inner class ModuleAdapter : RecyclerView.Adapter<ModuleViewHolder>() {

        /**
         * This order is the display order: PALM sits top left and MAGIC8 bottom right.
         */
        private val modules = listOf(
            ModuleType.PALM, ModuleType.WISHING, ModuleType.TAROT,
            ModuleType.COMPATIBLE, ModuleType.COOKIE, ModuleType.MAGIC8
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_item_module_card, parent, false)
            return ModuleViewHolder(view)
        }

        override fun onBindViewHolder(holder: ModuleViewHolder, position: Int) {
            // Reserves three gaps per row: the left edge, between the cards, and the right edge.
            // For a screen width of 1080 and spacing 10, each card is (1080 - 30) / 2 = 525 wide.
            val cardWidth = (AppUtils.getScreenWidth() - spacing * 3) / 2
            holder.resize(cardWidth)
            holder.bind(modules[position])
        }

        override fun getItemCount(): Int = modules.size

    }

    inner class ModuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val container: View = view.findViewById(R.id.module_card_container)
        private val image: ImageView = view.findViewById(R.id.module_card_image)
        private val mask: View = view.findViewById(R.id.module_card_mask)
        private val vipBadge: View = view.findViewById(R.id.module_card_vip_badge)

        fun resize(cardWidth: Int) {
            // Keeps a 495:660 ratio with integer division, e.g. width 525 gives 525 * 660 / 495 =
            // 700.
            val cardHeight = cardWidth * 660 / 495
            AppUtils.setSize(container, cardWidth, cardHeight)
            AppUtils.setSize(image, cardWidth, cardHeight)
            AppUtils.setSize(mask, cardWidth, cardHeight)
        }

        fun bind(module: ModuleType) {
            // The mask covers the card when the module is not enabled.
            mask.visibility = if (ModuleImageCache.isModuleEnabled(module)) View.GONE else View.VISIBLE
            // The badge shows for any tier other than FREE, but the WISHING branch below always
            // hides it.
            vipBadge.visibility = if (RestrictionManager.getInstance().tier == RestrictionManager.AccessTier.FREE) View.GONE else View.VISIBLE

            // Shared by every card: it logs the feature-tab event only when DateGate's check
            // passes, and this happens before navigation.
            val onClickListener: () -> Unit = {
                if (DateGate.isSeptember2019ReachedSecond()) {
                    Analytics.logEvent("action_tab_use_feature")
                }
            }

            // Only the six listed modules reach this point, so the throwing branch is never taken
            // with the fixed list.
            when (module) {
                ModuleType.TAROT -> {
                    image.setImageResource(R.drawable.img_module_tarot_card)
                    container.setOnClickListener {
                        onClickListener()
                        navigateTo(TarotActivity::class.java)
                    }
                }

                ModuleType.PALM -> {
                    image.setImageResource(R.drawable.img_module_palm_card)
                    container.setOnClickListener {
                        onClickListener()
                        navigateTo(PalmV2Activity::class.java)
                    }
                }

                ModuleType.COMPATIBLE -> {
                    image.setImageResource(R.drawable.img_module_compatible_card)
                    container.setOnClickListener {
                        onClickListener()
                        navigateTo(CompatibleActivity::class.java)
                    }
                }

                ModuleType.MAGIC8 -> {
                    image.setImageResource(R.drawable.img_module_magic8_card)
                    container.setOnClickListener {
                        onClickListener()
                        navigateTo(MagicBallActivity::class.java)
                    }
                }

                ModuleType.COOKIE -> {
                    image.setImageResource(R.drawable.img_module_cookie_card)
                    container.setOnClickListener {
                        onClickListener()
                        navigateTo(FortuneCookieActivity::class.java)
                    }
                }

                ModuleType.WISHING -> {
                    vipBadge.visibility = View.GONE
                    image.setImageResource(R.drawable.img_module_wishing_card)
                    container.setOnClickListener {
                        onClickListener()
                        navigateTo(WishFountainActivity::class.java)
                    }
                }

                else -> throw IllegalStateException("unknown module")
            }
        }

    }

    inner class SpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * Offsets come from the layout position, with row and column counted from 1. Column 1 gets
         * a full left gap and half a gap on the right, and column 2 the reverse, so the two halves
         * meet between the cards. An odd spacing such as 5 makes the middle gap 2 + 2 = 4.
         */
        override fun getItemOffsets(itemRect: Rect, view: View, list: RecyclerView, state: RecyclerView.State) {
            val itemStartIndex = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            val columnCount = 2
            val row = (itemStartIndex / columnCount + 1)
            val column = (itemStartIndex % columnCount + 1)

            itemRect.left = if (column == 1) spacing else spacing / 2
            // Every row gets a top gap, but only the last row, ceil(itemCount / 2), gets a bottom
            // gap. With 6 modules that is row 3, which holds positions 4 and 5.
            itemRect.top = spacing
            itemRect.right = if (column == columnCount) spacing else spacing / 2
            itemRect.bottom = if (row == ceil(adapter.itemCount.toDouble() / columnCount).toInt()) spacing else 0
        }

    }

}
