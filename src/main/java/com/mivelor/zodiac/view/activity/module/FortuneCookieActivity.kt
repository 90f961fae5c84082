/*
 * Runs a five-cookie pick-and-open game. Each round the unopened cookies fly in along fixed paths
 * and pulse, then accept a tap; the tapped cookie is centred, scaled up and split into halves,
 * crumbs and a paper slip that shows a fortune line. Progress lives in
 * ModuleStatus.INSTANCE.fortuneCookieStatus: its status map marks opened cookie keys and its words
 * list records drawn line indices, and at five recorded lines startRound shows the finished scene
 * without animation. anchorX and anchorY turn Anchor-relative offsets into translations by reading
 * the measured container, so a round starts only after layout, through a post in onResume. Chained
 * AnimationSequence callbacks pass control from one phase to the next.
 */
package com.mivelor.zodiac.view.activity.module

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.custom.typeface.MediumTextView
import com.mivelor.zodiac.view.custom.typeface.RegularTextView
import unnamed.Analytics
import unnamed.AnimationSequence
import unnamed.AppUtils
import unnamed.CookieOpenedEvent
import org.greenrobot.eventbus.EventBus
import unnamed.FortuneGateActivity
import unnamed.ModuleImageCache
import unnamed.ModuleStatus
import unnamed.ModuleType
import com.mivelor.zodiac.R

class FortuneCookieActivity : FortuneGateActivity() {

    /**
     * Reference point in the container that an Attribute's x and y are measured from. anchorX
     * takes the horizontal part (LEFT, RIGHT or centred) and anchorY the vertical part (TOP,
     * BOTTOM or centred) of a cookie-sized box.
     */
    enum class Anchor {
        CENTER,
        CENTER_TOP,
        CENTER_BOTTOM,
        LEFT_TOP,
        LEFT_CENTER,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_CENTER,
        RIGHT_BOTTOM,
    }

    /**
     * One pose of a view: x and y are pixel offsets from the anchor and angle is the rotation in
     * degrees. The half endings are applied with x and y used directly as translations, without
     * converting the anchor.
     */
    private data class Attribute(
        val anchor: Anchor,
        val x: Float,
        val y: Float,
        val angle: Float
    )

    /**
     * Start and end poses of one flight, keyed by the same numbers 1 to 5 as the cookie and piece
     * views.
     */
    private data class Position(
        val start: Attribute,
        val stop: Attribute
    )

    companion object {

        /**
         * Starts as the resource dimension and is reassigned in onCreate to screenWidth / 2.891, a
         * companion value shared by every instance. anchorX, anchorY and the half endings read the
         * current value. The path maps below hold offsets computed once from the value at
         * companion initialization.
         */
        private var cookieSize = ZodiacApp.instance.resources.getDimension(R.dimen.fortune_cookie_size)
        /**
         * Replaced in onCreate by 0.901 of the screen width; both the layout and getPaperY take
         * the paper height as 0.424 of this width.
         */
        private var paperWidth = cookieSize * 0.901f

        private val fortuneWords =
            ZodiacApp.instance.resources.getStringArray(R.array.fortune_cookie_words)

        /**
         * Flight of each cookie onto the screen. The starts pair an edge anchor with an offset of
         * one stored cookie size outward: LEFT anchors add 0 to -cookieSize, and RIGHT anchors add
         * containerWidth - cookieSize to +cookieSize. With equal sizes, key 4 therefore starts at
         * containerWidth, just past the right border. Every stop is relative to the CENTER slot.
         */
        private val cookiePaths: Map<Int, Position> = mapOf(
            1 to Position(
                Attribute(
                    Anchor.LEFT_TOP, -cookieSize, 0f, -20f
                ), Attribute(
                    Anchor.CENTER, -1.28f * cookieSize, -cookieSize * 1.2f, 70f
                )
            ),
            2 to Position(
                Attribute(
                    Anchor.LEFT_CENTER, -cookieSize, cookieSize * 0.23f, 260f
                ), Attribute(
                    Anchor.CENTER, -cookieSize / 2, -cookieSize * 0.2f, 350f
                )
            ),
            3 to Position(
                Attribute(
                    Anchor.LEFT_BOTTOM, -cookieSize, 0f, 225f
                ), Attribute(
                    Anchor.CENTER, -0.78f * cookieSize, cookieSize * 1.05f, 135f
                )
            ),
            4 to Position(
                Attribute(
                    Anchor.RIGHT_TOP, cookieSize, 0.5f * cookieSize, 150f
                ), Attribute(
                    Anchor.CENTER, 0.7f * cookieSize, -cookieSize * 1.1f, 30f
                )
            ),
            5 to Position(
                Attribute(
                    Anchor.RIGHT_BOTTOM, cookieSize, -cookieSize, 140f
                ), Attribute(
                    Anchor.CENTER, 0.66f * cookieSize, cookieSize * 0.4f, 260f
                )
            ),
        )

        /**
         * Flight of each crumb as the cookie splits. Every start is CENTER with x = cookieSize /
         * 2, which anchorX turns into containerWidth / 2 - cookieSize / 2 + cookieSize / 2, the
         * container's middle when both sizes match. Keys 1 to 4 spin 720 degrees, two full turns,
         * and key 5 ends at 0.
         */
        private val piecePaths: Map<Int, Position> = mapOf(
            1 to Position(
                Attribute(
                    Anchor.CENTER, cookieSize / 2, 0f, 0f
                ), Attribute(
                    Anchor.CENTER_TOP, -cookieSize * 0.3f, -cookieSize * 0.1f, 720f
                )
            ),
            2 to Position(
                Attribute(
                    Anchor.CENTER, cookieSize / 2, 0f, 0f
                ), Attribute(
                    Anchor.RIGHT_TOP, cookieSize * 0.1f, -cookieSize * 0.3f, 720f
                )
            ),
            3 to Position(
                Attribute(
                    Anchor.CENTER, cookieSize / 2, 0f, 0f
                ), Attribute(
                    Anchor.RIGHT_TOP, cookieSize * 1.2f, -cookieSize * 0.2f, 720f
                )
            ),
            4 to Position(
                Attribute(
                    Anchor.CENTER, cookieSize / 2, 0f, 0f
                ), Attribute(
                    Anchor.CENTER, -cookieSize / 2, cookieSize * 4 / 5f, 720f
                )
            ),
            5 to Position(
                Attribute(
                    Anchor.CENTER, cookieSize / 2, 0f, 0f
                ), Attribute(
                    Anchor.RIGHT_CENTER, -2 * cookieSize / 5f, cookieSize * 3 / 5f, 0f
                )
            ),
        )

    }

    /**
     * Cookies still in play this round, rebuilt by initCookies every round, whereas pieces below
     * is filled once in onCreate.
     */
    private val cookies: MutableMap<Int, ImageView> = mutableMapOf()
    private val pieces: MutableMap<Int, ImageView> = mutableMapOf()
    /**
     * Both halves and both shadows, which are sized, placed and scaled together; the halves are
     * shown first and the shadows replace them when the halves stop.
     */
    private val cookieSides: MutableSet<ImageView> = mutableSetOf()

    /**
     * Sequence shared by the fly-in, select, open and button phases; each of them clears it before
     * adding its animators.
     */
    private val animations = AnimationSequence()

    /**
     * Progress object that taps mutate and then assign back to ModuleStatus.INSTANCE.
     */
    private var cookieStatus: ModuleStatus.FortuneCookieStatus = ModuleStatus.INSTANCE.fortuneCookieStatus

    /**
     * Index into fortuneWords for the next opened cookie; startRound redraws it to avoid indices
     * already in words.
     */
    private var wordIndex = AppUtils.randomInt(0, fortuneWords.size - 1)

    override fun moduleType(): ModuleType {
        return ModuleType.COOKIE
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Returns if the activity is already finishing or destroyed after the base onCreate, so
        // nothing is inflated or sized.
        if (isFinishing || isDestroyed) {
            return
        }

        setContentView(R.layout.activity_fortune_cookie)

        setTitleRes(R.string.module_name_cookie)

        Analytics.logEvent("action_fortune_cookie_enter")

        Analytics.logEvent("action_feature_enter")

        loadImages()

        // Keys 1 to 5 must match piecePaths, because getValue throws for a missing key.
        pieces[1] = findViewById(R.id.fortune_cookie_activity_piece_1)
        pieces[2] = findViewById(R.id.fortune_cookie_activity_piece_2)
        pieces[3] = findViewById(R.id.fortune_cookie_activity_piece_3)
        pieces[4] = findViewById(R.id.fortune_cookie_activity_piece_4)
        pieces[5] = findViewById(R.id.fortune_cookie_activity_piece_5)

        cookieSides.add(findViewById(R.id.fortune_cookie_activity_left))
        cookieSides.add(findViewById(R.id.fortune_cookie_activity_left_shadow))
        cookieSides.add(findViewById(R.id.fortune_cookie_activity_right))
        cookieSides.add(findViewById(R.id.fortune_cookie_activity_right_shadow))

        // Container and background both get a height of 1.485 times the screen width, e.g. 1603 px
        // for a 1080 px width; anchorY measures against this height.
        val container = this.findViewById<FrameLayout>(R.id.fortune_cookie_activity_container)
        val containerParams = container.layoutParams
        containerParams.width = screenWidth
        containerParams.height = (screenWidth * 1.485f).toInt()
        container.layoutParams = containerParams

        val bg = this.findViewById<ImageView>(R.id.fortune_cookie_activity_bg)
        val bgParams = bg.layoutParams
        bgParams.width = screenWidth
        bgParams.height = (screenWidth * 1.485f).toInt()
        bg.layoutParams = bgParams

        // Derives the cookie size from the screen: 1080 / 2.891 gives about 373.6, truncated to
        // 373 px for the view sizes below.
        cookieSize = screenWidth / 2.891f

        val cookieSizePx = cookieSize.toInt()
        for (value in listOf<ImageView>(
            findViewById(R.id.fortune_cookie_activity_cookie_1),
            findViewById(R.id.fortune_cookie_activity_cookie_2),
            findViewById(R.id.fortune_cookie_activity_cookie_3),
            findViewById(R.id.fortune_cookie_activity_cookie_4),
            findViewById(R.id.fortune_cookie_activity_cookie_5)
        )) {
            val valueParams = value.layoutParams
            valueParams.width = cookieSizePx
            valueParams.height = cookieSizePx
            value.layoutParams = valueParams
        }
        // The text margins follow the cookie size, e.g. 186 px on the left and 93 px on the right
        // for a 373.6 px cookie.
        val text = this.findViewById<RegularTextView>(R.id.fortune_cookie_activity_text)
        val textParams = text.layoutParams as RelativeLayout.LayoutParams
        textParams.leftMargin = (cookieSize / 2).toInt()
        textParams.rightMargin = (cookieSize / 4).toInt()
        text.layoutParams = textParams

        // The halves and shadows get the cookie's size, so openCookie can lay them over the
        // selected cookie at the same translation.
        for (view in cookieSides) {
            val viewParams = view.layoutParams
            viewParams.width = cookieSizePx
            viewParams.height = cookieSizePx
            view.layoutParams = viewParams
        }

        // For a 1080 px width the paper is about 973 px wide and 412 px high.
        paperWidth = screenWidth * 0.901f
        val paper = this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper)
        val paperParams = paper.layoutParams
        paperParams.width = paperWidth.toInt()
        paperParams.height = (paperWidth * 0.424f).toInt()
        paper.layoutParams = paperParams

        // The prompt starts transparent and animateCookiesIn fades it in. Its click re-runs the
        // pulse, which also re-attaches the cookies' tap handlers.
        this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc).alpha = 0f
        this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc).visibility = View.VISIBLE
        this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc).setOnClickListener {
            pulseCookies()
        }

        // Offsets the prompt down by the screen height minus the navigation bar height.
        this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc)
            .translationY = (screenHeight - navigationBarHeight).toFloat()

        setActionButtonVisibility(true, false)
    }

    /**
     * Binds cached images to the background, paper, crumbs, whole cookies, halves and shadows;
     * initCookies loads the whole-cookie image again at the start of each round.
     */
    private fun loadImages() {

        ModuleImageCache.loadImage(
            "fortune_cookie_bg.jpg",
            findViewById(R.id.fortune_cookie_activity_bg)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_paper.png",
            findViewById(R.id.fortune_cookie_activity_paper_bg)
        )

        ModuleImageCache.loadImage(
            "fortune_cookie_piece_1.png",
            findViewById(R.id.fortune_cookie_activity_piece_1)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_piece_2.png",
            findViewById(R.id.fortune_cookie_activity_piece_2)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_piece_1.png",
            findViewById(R.id.fortune_cookie_activity_piece_3)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_piece_3.png",
            findViewById(R.id.fortune_cookie_activity_piece_4)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_piece_4.png",
            findViewById(R.id.fortune_cookie_activity_piece_5)
        )

        ModuleImageCache.loadImage(
            "fortune_cookie_full.png",
            findViewById(R.id.fortune_cookie_activity_cookie_1)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_full.png",
            findViewById(R.id.fortune_cookie_activity_cookie_2)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_full.png",
            findViewById(R.id.fortune_cookie_activity_cookie_3)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_full.png",
            findViewById(R.id.fortune_cookie_activity_cookie_4)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_full.png",
            findViewById(R.id.fortune_cookie_activity_cookie_5)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_left.png",
            findViewById(R.id.fortune_cookie_activity_left)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_right.png",
            findViewById(R.id.fortune_cookie_activity_right)
        )

        ModuleImageCache.loadImage(
            "fortune_cookie_left_shadow.png",
            findViewById(R.id.fortune_cookie_activity_left_shadow)
        )
        ModuleImageCache.loadImage(
            "fortune_cookie_right_shadow.png",
            findViewById(R.id.fortune_cookie_activity_right_shadow)
        )
    }

    override fun onResume() {
        super.onResume()
        // Posting to the container delays the round until after layout, so anchorX and anchorY
        // read the measured width and height instead of 0. Each resume starts a new round.
        findViewById<FrameLayout>(R.id.fortune_cookie_activity_container).post {
            startRound()
        }
    }

    // Converts an x offset relative to the anchor into a translation within the container
    private fun anchorX(anchor: Anchor, x: Float): Float {
        val containerWidth = findViewById<FrameLayout>(R.id.fortune_cookie_activity_container).width
        // LEFT anchors add 0, RIGHT anchors add containerWidth - cookieSize so the box's right
        // edge meets the container's, and the CENTER anchors add containerWidth / 2 - cookieSize /
        // 2, halving the width as an integer. Example: a width of 1080 and a size of 373.6 give
        // 540 - 186.8 = 353.2 for CENTER with x = 0.
        return x + when (anchor) {
            Anchor.LEFT_TOP, Anchor.LEFT_CENTER, Anchor.LEFT_BOTTOM -> {
                0f
            }
            Anchor.RIGHT_TOP, Anchor.RIGHT_CENTER, Anchor.RIGHT_BOTTOM -> {
                containerWidth - cookieSize
            }
            else -> {
                containerWidth / 2 - cookieSize / 2
            }
        }
    }

    // Converts a y offset relative to the anchor into a translation within the container
    private fun anchorY(anchor: Anchor, y: Float): Float {
        val containerHeight = findViewById<FrameLayout>(R.id.fortune_cookie_activity_container).height
        // TOP anchors add 0, BOTTOM anchors add containerHeight - cookieSize, and LEFT_CENTER,
        // RIGHT_CENTER and CENTER add containerHeight / 2 - cookieSize / 2. With a height of 1603
        // and a size of 373.6, CENTER gives 801 - 186.8 = 614.2.
        return y + when (anchor) {
            Anchor.LEFT_TOP, Anchor.CENTER_TOP, Anchor.RIGHT_TOP -> {
                0f
            }
            Anchor.LEFT_BOTTOM, Anchor.CENTER_BOTTOM, Anchor.RIGHT_BOTTOM -> {
                containerHeight - cookieSize
            }
            else -> {
                containerHeight / 2 - cookieSize / 2
            }
        }
    }

    /**
     * Refills the map with all five views and reloads their whole-cookie image, then drops keys
     * recorded as opened; status keys outside 1 to 5 remove nothing.
     */
    private fun initCookies() {
        cookies[1] = findViewById(R.id.fortune_cookie_activity_cookie_1)
        cookies[2] = findViewById(R.id.fortune_cookie_activity_cookie_2)
        cookies[3] = findViewById(R.id.fortune_cookie_activity_cookie_3)
        cookies[4] = findViewById(R.id.fortune_cookie_activity_cookie_4)
        cookies[5] = findViewById(R.id.fortune_cookie_activity_cookie_5)
        for (value in cookies.values) {
            ModuleImageCache.loadImage("fortune_cookie_full.png", value)
        }
        // Cookies that were already opened are left out of the round
        for ((key, opened) in cookieStatus.status) {
            if (opened) {
                cookies.remove(key)
            }
        }
    }

    /**
     * Starts each round: it hides everything, then either shows the finished scene once five lines
     * are recorded, or draws a fresh line and flies the cookies in.
     */
    private fun startRound() {

        resetViews()

        if (cookieStatus.words.size >= 5) {
            showResult()
            return
        }

        // Redraws while the index is already used, at most ten times. --retry runs only when the
        // index is a duplicate, and after ten redraws a repeated index is kept.
        var retry = 10
        while (cookieStatus.words.contains(wordIndex) && --retry >= 0) {
            wordIndex = AppUtils.randomInt(0, fortuneWords.size - 1)
        }

        animateCookiesIn()
    }

    /**
     * Hides the previous round's cookies before initCookies rebuilds the map, so the one opened
     * last round is hidden while it is still in the map. Alpha goes back to 1 after selectCookie
     * faded the other cookies out.
     */
    private fun resetViews() {
        for (e in cookies) {
            e.value.visibility = View.INVISIBLE
            e.value.alpha = 1f
        }
        for (e in pieces) {
            e.value.visibility = View.INVISIBLE
        }
        for (view in cookieSides) {
            view.visibility = View.INVISIBLE
        }
        this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper).visibility = View.INVISIBLE
        this.findViewById<RegularTextView>(R.id.fortune_cookie_activity_text).text = ""

        initCookies()
    }

    private fun animateCookiesIn() {
        animations.clear()
        // Every key in cookies must exist in cookiePaths. The scale animators from 1 to 1 hold the
        // scale at 1 during the flight.
        for ((key, value) in cookies.entries) {
            val path = cookiePaths.getValue(key)
            value.visibility = View.VISIBLE
            animations.add(ObjectAnimator.ofFloat(value, "scaleX", 1f, 1f))
            animations.add(ObjectAnimator.ofFloat(value, "scaleY", 1f, 1f))
            animations.add(
                ObjectAnimator.ofFloat(
                    value, "rotation", path.start.angle, path.stop.angle,
                )
            )
            animations.add(
                ObjectAnimator.ofFloat(
                    value, "translationX",
                    anchorX(path.start.anchor, path.start.x),
                    anchorX(path.stop.anchor, path.stop.x),
                )
            )
            animations.add(
                ObjectAnimator.ofFloat(
                    value, "translationY",
                    anchorY(path.start.anchor, path.start.y),
                    anchorY(path.stop.anchor, path.stop.y),
                )
            )
        }
        animations.duration = 650
        // When the flight ends the prompt fades in and one pulse runs, and that pulse is what
        // first makes the cookies tappable.
        animations.start {
            this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc).animate().alpha(1f).start()
            this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc).setOnClickListener {
                pulseCookies()
            }
            pulseCookies()
        }
    }

    private fun pulseCookies() {
        // Each cookie grows to 1.02 and back in two 75 ms steps, and its tap handler is attached
        // only after the shrink ends.
        for ((key, value) in cookies.entries) {
            val grow = AnimationSequence()
            grow.add(ObjectAnimator.ofFloat(value, "scaleX", 1f, 1.02f))
            grow.add(ObjectAnimator.ofFloat(value, "scaleY", 1f, 1.02f))
            grow.duration = 75
            grow.start {
                val shrink = AnimationSequence()
                shrink.add(ObjectAnimator.ofFloat(value, "scaleX", 1.02f, 1f))
                shrink.add(ObjectAnimator.ofFloat(value, "scaleY", 1.02f, 1f))
                shrink.duration = 75
                shrink.start {
                    // A tap records the key as opened and wordIndex as used, assigns the status
                    // back, posts CookieOpenedEvent on the default EventBus, and starts the select
                    // animation.
                    value.setOnClickListener {
                        cookieStatus.status[key] = true
                        cookieStatus.words.add(wordIndex)
                        ModuleStatus.INSTANCE.fortuneCookieStatus = cookieStatus
                        EventBus.getDefault().post(CookieOpenedEvent())
                        selectCookie(value)
                    }
                }
            }
        }
    }

    /**
     * Translation of the centred slot. The y version is lifted by half a cookie, e.g. 614.2 -
     * 186.8 = 427.4 for the sizes above.
     */
    private fun getCenterX() = anchorX(Anchor.CENTER, 0f)

    private fun getCenterY() = anchorY(Anchor.CENTER, -cookieSize / 2)

    private fun selectCookie(selected: ImageView) {
        animations.clear()
        // Removing the prompt's click stops a re-pulse from attaching tap handlers again during
        // the transition.
        this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc).setOnClickListener(null)

        animations.add(ObjectAnimator.ofFloat(this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc), "alpha", 1f, 0f).setDuration(450))

        for ((_, value) in cookies.entries) {
            // Every cookie gets a handler that does nothing, so no second cookie can be opened in
            // the same round.
            value.setOnClickListener { }
            if (value != selected) {
                animations.add(ObjectAnimator.ofFloat(value, "alpha", 1f, 0f).setDuration(225))
            } else {
                // Subtracts 360 from angles above 180 so the cookie turns back to 0 the short way:
                // a stop of 260 becomes -100, and a stop of 350 becomes -10.
                val start = if (value.rotation > 180) {
                    value.rotation - 360
                } else {
                    value.rotation
                }
                animations.add(ObjectAnimator.ofFloat(value, "rotation", start, 0f).setDuration(450))
                // Single-value animators run from the view's current translation to the lifted
                // centre.
                animations.add(
                    ObjectAnimator.ofFloat(
                        value, "translationX",
                        getCenterX(),
                    ).setDuration(450)
                )
                animations.add(
                    ObjectAnimator.ofFloat(
                        value, "translationY",
                        getCenterY(),
                    ).setDuration(450)
                )
            }
        }
        // When done, the prompt leaves the layout and the selected cookie opens.
        animations.start {
            this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc).visibility = View.GONE
            openCookie(selected)
        }
    }

    /**
     * Paper origin centred on the centred cookie: half a cookie is added and half the paper width
     * taken away, e.g. 353.2 + 186.8 - 486.5 = 53.5. For y, half the paper height (0.424 of its
     * width) is taken away: 427.4 + 186.8 - 206.3 = 407.9.
     */
    private fun getPaperX() = getCenterX() + cookieSize / 2 - paperWidth / 2

    private fun getPaperY() = getCenterY() + cookieSize / 2 - paperWidth * 0.424f / 2

    private fun openCookie(selected: ImageView) {

        // Lays the halves and shadows over the selected cookie before they are shown, and places
        // the paper, which stays invisible until animateCookieOpen.
        for (view in cookieSides) {
            view.translationX = selected.translationX
            view.translationY = selected.translationY
        }

        this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper).translationX = getPaperX()
        this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper).translationY = getPaperY()

        animations.clear()

        // The cookie and all four side views grow from 1 to 1.6 together over 350 ms, so the
        // halves match the cookie's size when they replace it; the shadows keep this scale when
        // they appear later.
        animations.add(ObjectAnimator.ofFloat(selected, "scaleX", 1f, 1.6f))
        animations.add(ObjectAnimator.ofFloat(selected, "scaleY", 1f, 1.6f))

        for (e in cookieSides) {
            animations.add(ObjectAnimator.ofFloat(e, "scaleX", 1f, 1.6f))
            animations.add(ObjectAnimator.ofFloat(e, "scaleY", 1f, 1.6f))
        }

        animations.duration = 350

        // On completion the halves are shown, the whole cookie is hidden, and the split starts.
        animations.start {
            this.findViewById<ImageView>(R.id.fortune_cookie_activity_left).visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.fortune_cookie_activity_right).visibility = View.VISIBLE
            selected.visibility = View.INVISIBLE
            animateCookieOpen()
        }
    }

    /**
     * Final pose of the left half, applied as raw translations: x of 0 and the lifted centre as y.
     */
    private fun getLeftHalfEnding() = Attribute(Anchor.LEFT_CENTER, 0f, getCenterY(), 0f)

    /**
     * Final pose of the right half. Since cookieSize is screenWidth / 2.891, the term 2.891 *
     * cookieSize is the screen width, so for 1080 px x is about 1080 - 298.9 = 781.1. y is the
     * centre lifted by a third of a cookie, and the angle is 15 degrees.
     */
    private fun getRightHalfEnding() =
        Attribute(Anchor.CENTER, 2.891f * cookieSize - cookieSize * 4 / 5, anchorY(Anchor.CENTER, -cookieSize / 3), 15f)

    private fun animateCookieOpen() {

        // Three sequences start at once: the halves slide apart in 150 ms, the paper grows from
        // scale 0 in 300 ms, and the crumbs fly for 600 ms.
        val halfs = AnimationSequence()

        val left = this.findViewById<ImageView>(R.id.fortune_cookie_activity_left)
        val leftShadow: ImageView = this.findViewById(R.id.fortune_cookie_activity_left_shadow)
        val right = this.findViewById<ImageView>(R.id.fortune_cookie_activity_right)
        val rightShadow: ImageView = this.findViewById(R.id.fortune_cookie_activity_right_shadow)

        // Single-value animators move the halves from the pose set in openCookie to their end
        // poses.
        halfs.add(ObjectAnimator.ofFloat(left, "rotation", getLeftHalfEnding().angle))
        halfs.add(ObjectAnimator.ofFloat(left, "translationX", getLeftHalfEnding().x))
        halfs.add(ObjectAnimator.ofFloat(left, "translationY", getLeftHalfEnding().y))

        halfs.add(ObjectAnimator.ofFloat(right, "rotation", getRightHalfEnding().angle))
        halfs.add(ObjectAnimator.ofFloat(right, "translationX", getRightHalfEnding().x))
        halfs.add(ObjectAnimator.ofFloat(right, "translationY", getRightHalfEnding().y))

        halfs.duration = 150

        halfs.start {

            // At the end each shadow takes its half's final pose and replaces it; the shadows
            // already carry the 1.6 scale from openCookie.
            leftShadow.rotation = left.rotation
            leftShadow.translationX = left.translationX
            leftShadow.translationY = left.translationY
            leftShadow.visibility = View.VISIBLE
            left.visibility = View.INVISIBLE

            rightShadow.rotation = right.rotation
            rightShadow.translationX = right.translationX
            rightShadow.translationY = right.translationY
            rightShadow.visibility = View.VISIBLE
            right.visibility = View.INVISIBLE
        }


        val paperSequence = AnimationSequence()

        this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper).visibility = View.VISIBLE

        val x = ObjectAnimator.ofFloat(
            this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper), "scaleX", 0f, 1f
        )
        // OvershootInterpolator lets the paper briefly pass full size before it settles at 1.
        x.interpolator = OvershootInterpolator()
        paperSequence.add(x)
        val y = ObjectAnimator.ofFloat(
            this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper), "scaleY", 0f, 1f
        )
        y.interpolator = OvershootInterpolator()
        paperSequence.add(y)

        paperSequence.duration = 300
        paperSequence.start {
            // The fortune text is filled in only after the paper finishes growing, and the button
            // appears 500 ms after that.
            this.findViewById<RegularTextView>(R.id.fortune_cookie_activity_text).text = fortuneWords[wordIndex]
            AppUtils.postDelayed(500) {
                updateButton(true)
            }
        }

        val piecesSequence = AnimationSequence()
        // Every key in pieces must exist in piecePaths; each crumb becomes visible and flies from
        // its start pose to its stop pose.
        for ((key, value) in pieces.entries) {
            val path = piecePaths.getValue(key)
            value.visibility = View.VISIBLE
            piecesSequence.add(
                ObjectAnimator.ofFloat(
                    value, "rotation", path.start.angle, path.stop.angle,
                )
            )
            piecesSequence.add(
                ObjectAnimator.ofFloat(
                    value, "translationX",
                    anchorX(path.start.anchor, path.start.x),
                    anchorX(path.stop.anchor, path.stop.x),
                )
            )
            piecesSequence.add(
                ObjectAnimator.ofFloat(
                    value, "translationY",
                    anchorY(path.start.anchor, path.start.y),
                    anchorY(path.stop.anchor, path.stop.y),
                )
            )
        }
        piecesSequence.duration = 600
        piecesSequence.start()
    }

    /**
     * Slides the bottom button between hidden, at screenHeight, and shown, at screenHeight minus
     * twice the offset dimension. Its look and click depend on whether five lines are recorded.
     */
    private fun updateButton(show: Boolean, animate: Boolean = true) {

        animations.clear()

        val height = screenHeight
        val hide = height.toFloat()
        val display = height - resources.getDimension(R.dimen.fortune_cookie_button_offset) * 2

        // At five recorded lines the button switches to the done look, shows the hint and has its
        // click cleared.
        if (cookieStatus.words.size >= 5) {

            this.findViewById<RegularTextView>(R.id.fortune_cookie_activity_hint).visibility = View.VISIBLE

            this.findViewById<LinearLayout>(R.id.fortune_cookie_activity_button).background = getDrawable(R.drawable.button_cookie_done)
            this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_button_text).text = getString(R.string.action_fortune_cookie_done)
            this.findViewById<LinearLayout>(R.id.fortune_cookie_activity_button).setOnClickListener(null)

        } else {

            this.findViewById<RegularTextView>(R.id.fortune_cookie_activity_hint).visibility = View.GONE

            this.findViewById<LinearLayout>(R.id.fortune_cookie_activity_button).background = getDrawable(R.drawable.button_cookie_next)
            this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_button_text).text = getString(R.string.action_fortune_cookie_next)

        }

        val buttonContainer = findViewById<LinearLayout>(R.id.fortune_cookie_activity_button_container)

        if (animate) {
            if (show) {

                buttonContainer.visibility = View.VISIBLE

                val slide = ObjectAnimator.ofFloat(buttonContainer, "translationY", hide, display)
                slide.interpolator = OvershootInterpolator()
                animations.add(slide)

                animations.duration = 500

                animations.start {
                    // The handler is attached only after the slide ends and acts only while fewer
                    // than five lines are recorded. It detaches itself first so a second tap does
                    // nothing, hides the button and starts the next round.
                    findViewById<LinearLayout>(R.id.fortune_cookie_activity_button).setOnClickListener {
                        if (cookieStatus.words.size < 5) {
                            findViewById<LinearLayout>(R.id.fortune_cookie_activity_button).setOnClickListener(null)
                            updateButton(false)
                            startRound()
                        }
                    }
                }
            } else {

                val slide = ObjectAnimator.ofFloat(buttonContainer, "translationY", display, hide)
                animations.add(slide)

                animations.duration = 166

                animations.start {
                    // The container becomes GONE only after the slide-out finishes.
                    buttonContainer.visibility = View.GONE
                }
            }
        } else {

            // Without animation the final position and visibility are set at once; showResult
            // takes this path.
            buttonContainer.translationY = if (show) display else hide
            buttonContainer.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds the finished scene without animation: the button in its done state, the paper with
     * the last recorded line, the shadows at the half end poses at scale 1.6, and the crumbs at
     * their stop poses. resetViews had hidden all of these.
     */
    private fun showResult() {

        updateButton(true, false)

        this.findViewById<MediumTextView>(R.id.fortune_cookie_activity_desc).visibility = View.GONE
        this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper).translationX = getPaperX()
        this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper).translationY = getPaperY()
        // Shows the most recently added index; startRound calls this method only when words holds
        // at least five entries.
        this.findViewById<RegularTextView>(R.id.fortune_cookie_activity_text).text = fortuneWords[cookieStatus.words[cookieStatus.words.size - 1]]
        this.findViewById<RelativeLayout>(R.id.fortune_cookie_activity_paper).visibility = View.VISIBLE
        this.findViewById<RegularTextView>(R.id.fortune_cookie_activity_text).visibility = View.VISIBLE

        val left = this.findViewById<ImageView>(R.id.fortune_cookie_activity_left)
        left.visibility = View.GONE
        val leftShadow: ImageView = this.findViewById(R.id.fortune_cookie_activity_left_shadow)
        leftShadow.rotation = getLeftHalfEnding().angle
        leftShadow.translationX = getLeftHalfEnding().x
        leftShadow.translationY = getLeftHalfEnding().y
        leftShadow.scaleX = 1.6f
        leftShadow.scaleY = 1.6f
        leftShadow.visibility = View.VISIBLE

        val right = this.findViewById<ImageView>(R.id.fortune_cookie_activity_right)
        right.visibility = View.GONE
        val rightShadow: ImageView = this.findViewById(R.id.fortune_cookie_activity_right_shadow)
        rightShadow.rotation = getRightHalfEnding().angle
        rightShadow.translationX = getRightHalfEnding().x
        rightShadow.translationY = getRightHalfEnding().y
        rightShadow.scaleX = 1.6f
        rightShadow.scaleY = 1.6f
        rightShadow.visibility = View.VISIBLE

        for ((key, value) in pieces.entries) {
            val path = piecePaths.getValue(key)
            value.visibility = View.VISIBLE
            value.rotation = path.stop.angle
            value.translationX = anchorX(path.stop.anchor, path.stop.x)
            value.translationY = anchorY(path.stop.anchor, path.stop.y)
        }
    }
}
