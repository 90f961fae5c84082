/*
 * Runs a three-card tarot draw that fills one card each for FORTUNE, LOVE and CAREER. The three
 * card slots form a left, center and right carousel, which swipes and taps rotate through
 * placeDimension. Tapping a card in the fanned stack from showStack draws a card with randomCard,
 * flies it into the center slot, flips it with showCardFace and then rotates to a dimension that
 * is still unpicked. Picks live in the shared ModuleStatus.INSTANCE.tarotStatus, which
 * restoreState replays on every creation. The animating flag blocks swipes and taps while a
 * sequence runs.
 */
package com.mivelor.zodiac.view.activity.module

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.GestureDetectorCompat

import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import com.mivelor.zodiac.view.custom.typeface.RegularTextView

import kotlin.math.cos
import kotlin.math.sin

import unnamed.Analytics
import unnamed.AnimationSequence
import unnamed.AppUtils
import unnamed.FortuneGateActivity
import unnamed.ModuleImageCache
import unnamed.ModuleStatus
import unnamed.ModuleType
import unnamed.SwipeGestureListener

class TarotActivity : FortuneGateActivity() {

    /**
     * Slots of the carousel: CENTER gets full size, full opacity and the top z order, while LEFT
     * and RIGHT are shrunk and half transparent.
     */
    enum class Position {
        LEFT,
        CENTER,
        RIGHT,
    }

    /**
     * Each lowercased name builds view ids such as tarot_card_love and tarot_label_love, plus the
     * string keys used by bindReading, so a new constant needs matching layout views and strings.
     */
    enum class Dimension {
        FORTUNE,
        LOVE,
        CAREER,
    }

    /**
     * DOWN shows the content image rotated 180 degrees, and the lowercased name selects the up or
     * down reading string.
     */
    enum class Side {
        UP,
        DOWN,
    }

    /**
     * One drawn card, stored per dimension in state.cards; two instances are equal when both
     * cardId and side match.
     */
    class PickedCard(val cardId: Int, val side: Side) {

        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true

            return when (other) {
                is PickedCard -> cardId == other.cardId && side == other.side
                else -> false
            }
        }

        /**
         * Combines the same two fields that equals compares, so equal cards hash alike; e.g. id 3
         * gives 31 * 3 + side.hashCode().
         */
        override fun hashCode(): Int {
            var result = cardId
            result = 31 * result + side.hashCode()
            return result
        }

        override fun toString(): String {
            return "Card(id=$cardId, side=$side)"
        }
    }

    /**
     * Card size in pixels, set by layoutCards and read by placement, the stack and the flip, so
     * layoutCards must run before any of them.
     */
    private var cardWidth = 0
    private var cardHeight = 0

    /**
     * Set at the start of each animation sequence and cleared only in its final completion step;
     * swipes and card taps check it and ignore input while it is true.
     */
    protected var animating: Boolean = false
    /**
     * Dimension whose card sits in the center slot; updated when a placement into CENTER
     * completes, and read by randomCard, nextDimension and previousDimension.
     */
    private var dimension: Dimension = Dimension.FORTUNE

    /**
     * Picks made so far: cards per dimension, drawn ids and the tags of taken stack cards.
     * randomCard writes it back to the shared status after every draw.
     */
    private var state: ModuleStatus.TarotStatus = ModuleStatus.INSTANCE.tarotStatus
    /**
     * Updated only when a slot's move finishes, so during an animation it still describes the old
     * layout.
     */
    private val positionMap = mutableMapOf<Position, Dimension>()

    override fun moduleType(): ModuleType {
        return ModuleType.TAROT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class's onCreate has already finished or destroyed the activity, no views
        // are built.
        if (isFinishing || isDestroyed) {
            return
        }

        setContentView(R.layout.activity_tarot)
        setTitleRes(R.string.module_name_tarot)

        // Order matters: layoutCards sizes the views that restoreState then places, and the
        // placement math reads cardWidth.
        loadImages()
        layoutCards()
        restoreState()

        // Swiping left brings nextDimension to the center and swiping right brings
        // previousDimension; swipes are dropped while animating, so carousel moves never overlap.
        val gesture = GestureDetectorCompat(mContext, object : SwipeGestureListener() {
                override fun onSwipe(direction: SwipeGestureListener.Side): Boolean {
                    if (animating)
                        return false

                    when (direction) {
                        SwipeGestureListener.Side.LEFT -> {
                            placeDimension(nextDimension, Position.CENTER, true)
                            return true
                        }

                        SwipeGestureListener.Side.RIGHT -> {
                            placeDimension(previousDimension, Position.CENTER, true)
                            return true
                        }

                        else -> return false
                    }
                }
            })

        // Shared by the background layouts and by each card and label. When the gesture detector
        // does not consume the event, a lift on a view whose tag names a Dimension, in any letter
        // case, centers that dimension.
        val touchListener = object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (!gesture.onTouchEvent(event)) {
                    if (!animating && event.action == MotionEvent.ACTION_UP && view.tag != null) {
                        try {
                            // A tag that matches no Dimension makes valueOf throw, and the catch
                            // swallows it, so such taps do nothing.
                            val id = view.tag.toString().uppercase()
                            val dimension = Dimension.valueOf(id)
                            placeDimension(dimension, Position.CENTER, true)
                        } catch (throwable: Exception) {
                            // do nothing
                        }
                    }
                }

                // let the scroll layout handle its own touches
                return view != findViewById<ScrollView>(R.id.tarot_scroll_layout)
            }
        }

        findViewById<View>(R.id.tarot_space_layout)
            .setOnTouchListener(touchListener)
        findViewById<View>(R.id.tarot_picked_layout)
            .setOnTouchListener(touchListener)
        findViewById<View>(R.id.tarot_scroll_layout)
            .setOnTouchListener(touchListener)

        // Every card and label view also gets the listener, so tapping a side card or its label
        // can center it.
        for (dimension in Dimension.values()) {
            val id = dimension.name.lowercase()
            findViewById<View>(AppUtils.getResourceId("tarot_card_$id", "id"))
                .setOnTouchListener(touchListener)
            findViewById<View>(AppUtils.getResourceId("tarot_label_$id", "id"))
                .setOnTouchListener(touchListener)
        }

        setActionButtonVisibility(true, false)
    }

    private fun layoutCards() {
        // Example: a screenWidth of 1080 gives a cardWidth of 329 and a cardHeight of 556 after
        // toInt truncation.
        cardWidth = (screenWidth * 0.30555555f).toInt()
        cardHeight = (cardWidth * 1.6909091f).toInt()

        val actionBarHeight = resources.getDimension(R.dimen.mt)

        val labelMarginTop = AppUtils.dpToPx(20f)
        val labelMarginBottom = AppUtils.dpToPx(24f)
        // The card plus its label margins may use at most 40% of the height left below the status
        // and action bars; otherwise the height is shrunk to fit and the width is recomputed from
        // the same ratio.
        val maxCardHeight = (screenHeight - statusBarHeight - actionBarHeight) * 4 / 10

        val containerHeight = cardHeight + labelMarginTop + labelMarginBottom
        // Example with 1680 px left, giving a 672 px cap, and margins of 60 and 72 px: 556 + 132 =
        // 688 exceeds 672, so cardHeight becomes 540 and cardWidth 319.
        if (containerHeight > maxCardHeight) {
            cardHeight = (maxCardHeight - labelMarginTop - labelMarginBottom).toInt()
            cardWidth = (cardHeight / 1.6909091f).toInt()
        }

        val lightWidth = screenWidth
        // The light image keeps a 1080 by 656 aspect at full screen width, and its translationY
        // centers it vertically on the card's bottom edge.
        val lightHeight = lightWidth * 656 / 1080

        AppUtils.setSize(findViewById<ImageView>(R.id.tarot_bg_light), lightWidth, lightHeight)
        findViewById<ImageView>(R.id.tarot_bg_light)
            .translationY = (cardHeight - lightHeight / 2).toFloat()

        for (dimension in Dimension.values()) {
            val id = dimension.name.lowercase()

            findViewById<View>(AppUtils.getResourceId("tarot_card_$id", "id"))
                .also { view ->
                    AppUtils.setSize(view, cardWidth, cardHeight)
                    view.translationY = 0f
                }

            findViewById<View>(AppUtils.getResourceId("tarot_card_${id}_content", "id"))
                .also { view ->
                    AppUtils.setSize(view, cardWidth, cardHeight)
                    // The content has the same size as the front and the frame but is drawn at 94%
                    // scale, leaving a 3% inset on each side.
                    view.scaleX = 0.94f
                    view.scaleY = 0.94f
                }

            findViewById<View>(AppUtils.getResourceId("tarot_label_$id", "id"))
                .also { view ->
                    AppUtils.setSize(view, cardWidth)
                    // The label sits below the card, offset by the card height plus
                    // labelMarginTop.
                    view.translationY = (cardHeight + labelMarginTop).toFloat()
                }

            findViewById<View>(AppUtils.getResourceId("tarot_card_${id}_front", "id"))
                .also { view -> AppUtils.setSize(view, cardWidth, cardHeight) }

            findViewById<View>(AppUtils.getResourceId("tarot_card_${id}_frame", "id"))
                .also { view -> AppUtils.setSize(view, cardWidth, cardHeight) }

            findViewById<View>(AppUtils.getResourceId("tarot_card_${id}_back", "id"))
                .also { view -> AppUtils.setSize(view, cardWidth, cardHeight) }
        }
    }

    /**
     * True once state.cards holds an entry for each of the three dimensions.
     */
    private val isAllPicked: Boolean
        get() = state.cards.size == Dimension.values().size

    private fun loadImages() {
        // Each dimension's frame and back, plus the stack's first card, get their images here;
        // card faces load later in showCardFace.
        ModuleImageCache.loadImage("tarot_bg.png", findViewById(R.id.tarot_bg))
        ModuleImageCache.loadImage("tarot_bg_light.png", findViewById(R.id.tarot_bg_light))
        ModuleImageCache.loadImage("tarot_card_bg.png", findViewById(R.id.tarot_card_fortune_frame))
        ModuleImageCache.loadImage("tarot_card_back.png", findViewById(R.id.tarot_card_fortune_back))
        ModuleImageCache.loadImage("tarot_card_bg.png", findViewById(R.id.tarot_card_love_frame))
        ModuleImageCache.loadImage("tarot_card_back.png", findViewById(R.id.tarot_card_love_back))
        ModuleImageCache.loadImage("tarot_card_bg.png", findViewById(R.id.tarot_card_career_frame))
        ModuleImageCache.loadImage("tarot_card_back.png", findViewById(R.id.tarot_card_career_back))
        ModuleImageCache.loadImage("tarot_card_back.png", findViewById(R.id.tarot_stack_center_card))
    }

    /**
     * Already drawn cards show their faces without animation; then a center dimension is chosen,
     * and either the result or the stack is shown.
     */
    private fun restoreState() {
        for ((dimension, card) in state.cards) {
            showCardFace(dimension, card, false)
        }

        // Centers the next dimension to draw in the order FORTUNE, CAREER, LOVE. Picks of
        // {FORTUNE} center CAREER, {FORTUNE, CAREER} center LOVE, and no picks or all three center
        // FORTUNE.
        if (!isAllPicked && state.cards.containsKey(Dimension.FORTUNE)) {
            if (state.cards.containsKey(Dimension.CAREER)) {
                placeDimension(Dimension.LOVE, Position.CENTER)
            } else {
                placeDimension(Dimension.CAREER, Position.CENTER)
            }
        } else {
            placeDimension(Dimension.FORTUNE, Position.CENTER)
        }

        if (isAllPicked) {
            showResult()
        } else {
            showStack()
        }

        // Both events are logged on every creation, including recreations that restore picks.
        Analytics.logEvent("action_tarot_enter")
        Analytics.logEvent("action_feature_enter")
    }

    /**
     * Moves the carousel so that dimension occupies position. The slots always hold the cyclic
     * order LOVE, FORTUNE, CAREER from left to right, shifted by one of the three arrangements
     * below. animating stays true until the last of the three moves completes, and that step then
     * runs callback.
     */
    protected fun placeDimension(
        dimension: Dimension,
        position: Position,
        animate: Boolean = false,
        callback: () -> Unit = {}
    ) {
        // When the dimension is already in place, this returns without touching animating and
        // without running callback, so callers that chain work on callback must not request the
        // current layout.
        if (positionMap[position] === dimension) {
            return
        }

        animating = true

        // Targets per slot: CENTER at x = (screenWidth - cardWidth) / 2, RIGHT flush with the
        // right edge, LEFT at 0; e.g. 1080 and 329 give 375, 751 and 0. Card and label share x,
        // scale and alpha, so the label follows its card.
        val animateToPosition : (Dimension, Position, () -> Unit) -> Unit = { d, p, c ->
            val cx = (screenWidth - cardWidth) / 2
            val rx = screenWidth - cardWidth
            val lx = 0

            val x = when (p) {
                Position.CENTER -> cx
                Position.RIGHT -> rx
                Position.LEFT -> lx
            }

            val z = when (p) {
                // z is set at once rather than animated, so the new center card overlaps the side
                // cards for the whole move.
                Position.CENTER -> 99f
                else -> 0f
            }

            val s = when (p) {
                Position.CENTER -> 1f
                else -> 0.8181818f
            }

            val a = when (p) {
                Position.CENTER -> 1f
                else -> 0.5f
            }

            val id = d.name.lowercase()

            val card = findViewById<View>(AppUtils.getResourceId("tarot_card_$id", "id"))
            val label = findViewById<View>(AppUtils.getResourceId("tarot_label_$id", "id"))

            card.z = z
            label.z = z

            val cb = {
                if (p == Position.CENTER) {
                    // Runs on completion: for the CENTER slot, the requested dimension becomes
                    // current and shows its reading, which bindReading skips while no card is
                    // drawn there.
                    this.dimension = dimension
                    bindReading(dimension)
                }
                positionMap[p] = d
                c.invoke()
            }

            if (animate) {
                // With animate, the bookkeeping step cb is handed to the sequence's start instead
                // of running at once, so positionMap and dimension change only after the 360 ms
                // move.
                val set = AnimationSequence()
                set.add(ObjectAnimator.ofFloat(card, "translationX", card.translationX, x.toFloat()))
                set.add(ObjectAnimator.ofFloat(card, "scaleX", card.scaleX, s))
                set.add(ObjectAnimator.ofFloat(card, "scaleY", card.scaleY, s))
                set.add(ObjectAnimator.ofFloat(card, "alpha", card.alpha, a))
                set.add(ObjectAnimator.ofFloat(label, "translationX", label.translationX, x.toFloat()))
                set.add(ObjectAnimator.ofFloat(label, "scaleX", label.scaleX, s))
                set.add(ObjectAnimator.ofFloat(label, "scaleY", label.scaleY, s))
                set.add(ObjectAnimator.ofFloat(label, "alpha", label.alpha, a))
                set.setDuration(360L)
                set.start(cb)
            } else {
                // Without animation the same values are applied directly and cb runs
                // synchronously, so the whole placement finishes before placeDimension returns.
                card.translationX = x.toFloat()
                card.scaleX = s
                card.scaleY = s
                card.alpha = a
                label.translationX = x.toFloat()
                label.scaleX = s
                label.scaleY = s
                label.alpha = a

                cb.invoke()
            }
        }

        // Each arrangement starts its three moves together; only the third move's step clears
        // animating and calls callback, and all three use the same 360 ms duration.
        val placeToLeft = {
            animateToPosition(Dimension.LOVE, Position.LEFT) {}
            animateToPosition(Dimension.FORTUNE, Position.CENTER) {}
            animateToPosition(Dimension.CAREER, Position.RIGHT) { animating = false; callback.invoke() }
        }

        val placeToCenter = {
            animateToPosition(Dimension.FORTUNE, Position.LEFT) {}
            animateToPosition(Dimension.CAREER, Position.CENTER) {}
            animateToPosition(Dimension.LOVE, Position.RIGHT) { animating = false; callback.invoke() }
        }

        val placeToRight = {
            animateToPosition(Dimension.CAREER, Position.LEFT) {}
            animateToPosition(Dimension.LOVE, Position.CENTER) {}
            animateToPosition(Dimension.FORTUNE, Position.RIGHT) { animating = false; callback.invoke() }
        }

        // Maps the requested dimension and slot to the arrangement that puts it there; e.g. LOVE
        // to CENTER selects placeToRight, whose middle entry is LOVE.
        when (dimension) {
            Dimension.FORTUNE -> when(position) {
                Position.CENTER -> placeToLeft()
                Position.RIGHT -> placeToRight()
                Position.LEFT -> placeToCenter()
            }
            Dimension.LOVE -> when(position) {
                Position.CENTER -> placeToRight()
                Position.RIGHT -> placeToCenter()
                Position.LEFT -> placeToLeft()
            }
            Dimension.CAREER -> when(position) {
                Position.CENTER -> placeToCenter()
                Position.RIGHT -> placeToLeft()
                Position.LEFT -> placeToRight()
            }
        }
    }

    /**
     * With animate, the card squeezes to zero width in 160 ms, swaps its back for its front while
     * flat, and widens again in 240 ms before calling callback. Without animation the swap happens
     * at once and callback is not run.
     */
    private fun showCardFace(dimension: Dimension, card: PickedCard, animate:Boolean, callback: () -> Unit = {}) {
        val id = dimension.name.lowercase()
        val cardView = findViewById<View>(AppUtils.getResourceId("tarot_card_$id", "id"))
        val frontView = findViewById<View>(AppUtils.getResourceId("tarot_card_${id}_front", "id"))
        val contentView = findViewById<ImageView>(AppUtils.getResourceId("tarot_card_${id}_content", "id"))
        val backView = findViewById<ImageView>(AppUtils.getResourceId("tarot_card_${id}_back", "id"))

        // Loads the drawn face, e.g. tarot_card_7.jpg for id 7, turns it upside down for DOWN, and
        // hides the back.
        val runnable = {
            ModuleImageCache.loadImage("tarot_card_${card.cardId}.jpg", contentView)
            contentView.rotation = if (card.side === Side.DOWN) 180f else 0f
            frontView.visibility = View.VISIBLE
            backView.visibility = View.GONE
        }

        if (animate) {
            val set = AnimationSequence()
            set.add(ObjectAnimator.ofFloat(cardView, "scaleX", 1f, 0f))
            set.setInterpolator(DecelerateInterpolator())
            set.setDuration(160L)
            set.start {
                runnable.invoke()

                // The same sequence object is cleared and refilled inside its own completion step
                // to run the second half of the flip.
                set.clear()
                set.add(ObjectAnimator.ofFloat(cardView, "scaleX", 0f, 1f))
                set.setInterpolator(AccelerateDecelerateInterpolator())
                set.setDuration(240L)
                set.start { callback.invoke() }
            }
        } else {
            runnable.invoke()
        }
    }

    /**
     * Fills the title and reading text for the dimension's drawn card; e.g. card 7 drawn DOWN for
     * LOVE reads tarot_title_7 and tarot_love_down_7. Without a drawn card nothing changes.
     */
    private fun bindReading(dimension: Dimension) {
        val picked = state.cards[dimension] ?: return

        val id = picked.cardId
        val dim = dimension.name.lowercase()
        val side = picked.side.name.lowercase()

        findViewById<MediumTextView>(R.id.tarot_title)
            .also { it.text = getString(AppUtils.getResourceId("tarot_title_$id", "string")) }

        findViewById<RegularTextView>(R.id.tarot_content)
            .also { it.text = getString(AppUtils.getResourceId("tarot_${dim}_${side}_$id", "string")) }
    }

    /**
     * One card rises from below the screen to its resting point, then up to twenty copies fan out
     * along an arc, and finally the hint fades in; animating stays true throughout.
     */
    private fun showStack() {
        findViewById<FrameLayout>(R.id.tarot_animation_layout)
            .apply { visibility = View.VISIBLE }
        findViewById<LinearLayout>(R.id.tarot_result_layout)
            .apply { visibility = View.INVISIBLE }

        // Example with screenHeight 1920 and statusBarHeight 72: 1920 * 4 / 9 is 853 in integer
        // math, so the card rests at 925.
        val centerCardTop = (screenHeight * 4 / 9 + statusBarHeight).toFloat()
        val centerCardLeft = (screenWidth - cardWidth) / 2

        val centerCard = findViewById<ImageView>(R.id.tarot_stack_center_card)
            .also { view -> AppUtils.setSize(view, cardWidth, cardHeight) }
        centerCard.translationX = centerCardLeft.toFloat()
        centerCard.translationY = (screenHeight + cardHeight).toFloat()
        // Stack cards are drawn at this reduced scale, and onCardTapped grows them from the same
        // value back to 1.
        centerCard.scaleX = 0.45454547f
        centerCard.scaleY = 0.45454547f
        centerCard.visibility = View.VISIBLE
        centerCard.setOnClickListener { onCardTapped(centerCard) }

        animating = true

        val set = AnimationSequence()
        set.add(ObjectAnimator.ofFloat(centerCard, "translationY", centerCard.translationY, centerCardTop))
        set.setDuration(320L)
        set.start {
            // Arc radius from the resting card down to 8/9 of the screen height; with the numbers
            // above, 1706 - 925 gives 781.
            val end = screenHeight * 8 / 9 - centerCardTop
            centerCard.z = 50f
            set.clear()

            // fan ten cards out to each side along an arc of radius `end`
            for (i in 1..10) {
                // Angles run from 2.4 to 24 degrees. Each (x, y) lies on a circle of radius end
                // whose lowest point is the center card, so for i = 10, x is about 318 px and y
                // about 67 px.
                val angle = 2.4f * i
                val x = (sin(Math.toRadians(angle.toDouble())) * end).toFloat()
                val y = (end - cos(Math.toRadians(angle.toDouble())) * end).toFloat()

                ImageView(this).also { view ->
                    ModuleImageCache.loadImage("tarot_card_back.png", view)

                    view.layoutParams = centerCard.layoutParams
                    view.scaleX = 0.45454547f
                    view.scaleY = 0.45454547f
                    view.translationX = centerCard.translationX
                    view.translationY = centerCard.translationY
                    // Left cards sit below the center card (z of 50 minus i) and right cards above
                    // it (z of 50 plus i), so outer cards lie under their inner neighbours on the
                    // left and over them on the right.
                    view.z = centerCard.z - i
                    view.tag = "left_$i"

                    // A tag already in state.tags belongs to a card drawn earlier, so that
                    // position stays empty; the tag reaches randomCard when this card is tapped.
                    if (state.tags.contains("left_$i")) {
                        return@also
                    }

                    view.setOnClickListener { onCardTapped(view) }
                    findViewById<FrameLayout>(R.id.tarot_animation_layout).addView(view)
                    set.add(ObjectAnimator.ofFloat(view, "translationX", centerCard.translationX, centerCard.translationX - x))
                    set.add(ObjectAnimator.ofFloat(view, "translationY", centerCard.translationY, centerCard.translationY + y))
                    // Left cards end between 336 and 357.6 degrees and right cards between 2.4 and
                    // 24, so onCardTapped, which sends rotations of 180 or more to 360 and the
                    // rest to 0, straightens each one the short way.
                    set.add(ObjectAnimator.ofFloat(view, "rotation", 360f, 360 - angle))
                }

                ImageView(this).also { view ->
                    ModuleImageCache.loadImage("tarot_card_back.png", view)

                    view.layoutParams = centerCard.layoutParams
                    view.scaleX = 0.45454547f
                    view.scaleY = 0.45454547f
                    view.translationX = centerCard.translationX
                    view.translationY = centerCard.translationY
                    view.z = centerCard.z + i
                    view.tag = "right_$i"

                    if (state.tags.contains("right_$i")) {
                        return@also
                    }

                    view.setOnClickListener { onCardTapped(view) }
                    findViewById<FrameLayout>(R.id.tarot_animation_layout).addView(view)
                    set.add(ObjectAnimator.ofFloat(view, "translationX", centerCard.translationX, centerCard.translationX + x))
                    set.add(ObjectAnimator.ofFloat(view, "translationY", centerCard.translationY, centerCard.translationY + y))
                    set.add(ObjectAnimator.ofFloat(view, "rotation", 0f, angle))
                }
            }

            set.setDuration(640L)
            set.start {
                val hint = findViewById<MediumTextView>(R.id.tarot_hint)
                // The hint appears just below the resting center card, and its fade-in is the last
                // step, which releases animating.
                hint.translationY = centerCardTop + cardHeight
                hint.alpha = 0f
                hint.visibility = View.VISIBLE

                set.clear()
                set.add(ObjectAnimator.ofFloat(hint, "alpha", 0f, 1f))
                set.start { animating = false }
            }
        }
    }

    /**
     * Swaps the stack for the reading layout and fades it in with the current center dimension's
     * reading; it leaves animating unchanged.
     */
    private fun showResult() {
        findViewById<FrameLayout>(R.id.tarot_animation_layout)
            .apply { visibility = View.GONE }
        findViewById<LinearLayout>(R.id.tarot_result_layout)
            .apply { alpha = 0f }
        findViewById<LinearLayout>(R.id.tarot_result_layout)
            .apply { visibility = View.VISIBLE }

        bindReading(dimension)

        val set = AnimationSequence()
        set.add(ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.tarot_result_layout), "alpha", 0f, 1f))
        set.start()
    }

    /**
     * Draws a card for the current center dimension and records it in state at once, before any
     * animation runs.
     */
    private fun randomCard(tag: Any?): PickedCard {
        val dim = dimension

        var cardId = AppUtils.randomInt(1, 22)
        // An id that was already drawn is redrawn at most ten times; if the tenth redraw still
        // collides, the loop breaks and keeps that duplicate id.
        var trials = 10
        while (state.ids.contains(cardId)) {
            if (--trials < 0) {
                break
            }
            cardId = AppUtils.randomInt(1, 22)
        }

        val ratio = AppUtils.randomInt(1, 100)
        // Values from 1 to 50 give UP, and any other value gives DOWN.
        val side = if (1 <= ratio && 50 >= ratio) Side.UP else Side.DOWN
        val card = PickedCard(cardId, side)

        state.cards[dim] = card
        state.ids.add(card.cardId)
        // Tags are kept so that showStack leaves out stack cards already taken.
        if (tag != null) {
            state.tags.add(tag.toString())
        }

        ModuleStatus.INSTANCE.tarotStatus = state

        return card
    }

    /**
     * Cycles FORTUNE, CAREER, LOVE relative to the centered dimension; in the carousel the next
     * dimension sits in the right slot and the previous one in the left.
     */
    protected val nextDimension: Dimension
        get() = when (dimension) {
            Dimension.FORTUNE -> Dimension.CAREER
            Dimension.CAREER -> Dimension.LOVE
            Dimension.LOVE -> Dimension.FORTUNE
        }

    protected val previousDimension: Dimension
        get() = when (dimension) {
            Dimension.FORTUNE -> Dimension.LOVE
            Dimension.CAREER -> Dimension.FORTUNE
            Dimension.LOVE -> Dimension.CAREER
        }

    /**
     * Handles a tap on a stack card. If the centered dimension already holds a card, the carousel
     * first moves to a free dimension, the next one or else the previous, and the draw runs as
     * that move's callback; otherwise the draw runs at once.
     */
    private fun onCardTapped(cardView: View) {
        if (animating) {
            return
        }

        animating = true

        // placeDimension clears animating before running its callback, so the flag is set again
        // here. The tapped card then flies to the center slot's on-screen position, straightening
        // and growing to full size in 320 ms.
        val moveToCenter = {
            animating = true
            val card = randomCard(cardView.tag)
            val centerView = findViewById<View>(AppUtils.getResourceId("tarot_card_${dimension.name.lowercase()}", "id"))
            val centerTop = AppUtils.getAbsoluteTop(centerView) + centerView.translationY
            val centerLeft = AppUtils.getAbsoluteLeft(centerView) + centerView.translationX

            val set = AnimationSequence()
            set.add(ObjectAnimator.ofFloat(cardView, "translationX", cardView.translationX, centerLeft))
            set.add(ObjectAnimator.ofFloat(cardView, "translationY", cardView.translationY, centerTop))
            set.add(ObjectAnimator.ofFloat(cardView, "rotation", cardView.rotation, if (cardView.rotation < 180) 0f else 360f))
            set.add(ObjectAnimator.ofFloat(cardView, "scaleX", 0.45454547f, 1f))
            set.add(ObjectAnimator.ofFloat(cardView, "scaleY", 0.45454547f, 1f))
            set.setDuration(320L)
            set.setInterpolator(AccelerateInterpolator())
            set.start {
                // The flying card is hidden, and 160 ms later the slot card flips to show the
                // drawn face.
                cardView.visibility = View.GONE

                val delay : Long = 160
                AppUtils.postDelayed(delay) {
                    showCardFace(dimension, card, true) {
                        // Once all three are drawn, the result replaces the stack and input is
                        // released. Otherwise, after another 160 ms, the carousel moves to a free
                        // dimension and placeDimension's completion releases input.
                        if (isAllPicked) {
                            showResult()
                            animating = false
                        } else {
                            AppUtils.postDelayed(delay) {
                                // With the current and next dimensions drawn, previousDimension is
                                // the only one left.
                                if (state.cards.containsKey(nextDimension)) {
                                    placeDimension(previousDimension, Position.CENTER, true)
                                } else {
                                    placeDimension(nextDimension, Position.CENTER, true)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Example: with FORTUNE centered and drawn and CAREER free, CAREER moves to the center
        // first; if CAREER is drawn too, LOVE comes to the center instead.
        if (state.cards.containsKey(dimension)) {
            if (state.cards.containsKey(nextDimension)) {
                placeDimension(previousDimension, Position.CENTER, true) {
                    moveToCenter.invoke()
                }
            } else {
                placeDimension(nextDimension, Position.CENTER, true) {
                    moveToCenter.invoke()
                }
            }
        } else {
            moveToCenter.invoke()
        }
    }
}
