/*
 * Runs the palm-line scan screen: it measures the palm outline to fix a scan box, feeds either the
 * captured photo or a hand-drawn DIY bitmap to a PalmScanner, and turns the lines it reports into
 * patterns. startScan sizes the canvases, creates the detector and starts looping laser and halo
 * animations. The detector's per-line callback fills lineResults, and its completion calls
 * stopScan, which either classifies the lines in showResult or starts the failure-hint countdown.
 * The scanning flag pairs startScan with stopScan so that only one scan runs at a time, and mode
 * picks both the bitmap source and the set of views used.
 */
package com.mivelor.zodiac.view.activity.palm.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.activity.palm.canvas.DetectorCanvas
import com.mivelor.zodiac.view.activity.palm.canvas.DiyCanvas
import com.mivelor.zodiac.view.activity.palm.canvas.ResultCanvas
import org.greenrobot.eventbus.ThreadMode
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.CameraPermissions
import unnamed.DialogHolder
import unnamed.DiyModeOffEvent
import unnamed.DiyModeOnEvent
import org.greenrobot.eventbus.EventBus
import unnamed.FileHolder
import unnamed.HandType
import unnamed.LinePattern
import unnamed.PalmBaseFragment
import unnamed.PalmInfoKind
import unnamed.PalmLineType
import unnamed.PalmPrefs
import unnamed.PalmScanner
import unnamed.PalmTrace
import unnamed.PhotoUtils
import unnamed.PromptDialogHolder
import unnamed.Region
import unnamed.ViewExtKt
import org.greenrobot.eventbus.Subscribe
import unnamed.fadeIn
import unnamed.fadeOut
import unnamed.hide
import unnamed.show
import unnamed.size
import unnamed.slideIn
import java.util.concurrent.Executors
import kotlin.math.abs

class ScanFragment : PalmBaseFragment() {

    /**
     * Picks where the scanned bitmap comes from: PHOTO decodes the saved temp photo, and DIY takes
     * the bitmap drawn on the DIY canvas.
     */
    enum class ScanMode {
        PHOTO,
        DIY,
    }

    /**
     * Both animators are kept in fields so that stopScan can cancel the infinite loops started by
     * sweepLaser and pulseHalo.
     */
    private var laserAnimator: ObjectAnimator? = null
    private var haloAnimator: ValueAnimator? = null

    /**
     * Kept so that retry, entering DIY mode and onDestroy can cancel a running scan.
     */
    private var detector: PalmScanner? = null

    /**
     * Recomputed after each reported line. stopScan uses it to choose between showing results and
     * showing the fail hint, and saveResult refuses to save while it is false.
     */
    private var hasLines = false
    private var scanning = false
    /**
     * Top edge of the DIY canvas bounds, computed in setupView. In DIY mode it is used as the
     * height of the halo and laser animations.
     */
    private var scanHeight = 0
    /**
     * Increments on each countdown, so a delayed fade from an earlier countdown can see that it is
     * stale and do nothing.
     */
    private var countdownToken = 0
    private var mode = ScanMode.PHOTO
    /**
     * Empty until the palm image is laid out. The classifiers divide by its width and height, so
     * they must only run after setupView has filled it in.
     */
    private var scanRect = Region(0, 0, 0, 0)
    /**
     * Holds at most one trace per line type. A later trace of the same type replaces the earlier
     * one, and only traces that are long enough are stored.
     */
    private val lineResults = mutableMapOf<PalmLineType, PalmTrace>()

    override fun onCreate(arguments: Bundle?) {
        super.onCreate(arguments)
        // Registered for the whole fragment lifetime so DialogHolder events reach
        // onEventMainThread even while the view is being rebuilt.
        EventBus.getDefault().register(this@ScanFragment)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this@ScanFragment)
        // Cancels the detector before super.onDestroy so it stops working once the fragment is
        // gone.
        detector?.cancel()
        super.onDestroy()
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        arguments: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.palm_fragment_scan, viewGroup, false)
    }

    override fun setupView(root: View) {
        val lowLeft = root.findViewById<View>(R.id.palm_scan_main_mask)
        // Mirrors the mask horizontally for the passive hand so one drawable serves both hands.
        lowLeft.scaleX = when (palmType) {
            HandType.DOMINANT -> 1f
            HandType.PASSIVE -> -1f
        }
        val lowRight = root.findViewById<View>(R.id.drawing_density_card_low_density_LtoR)
        lowRight.fadeIn(.5f)
        lowRight.scaleX = when (palmType) {
            HandType.DOMINANT -> 1f
            HandType.PASSIVE -> -1f
        }
        val palmImage = root.findViewById<ImageView>(R.id.palm_scan_main_mask)
        ViewExtKt.runOnNextLayout(palmImage) {
            // Maps a 792 by 1360 reference layout onto the measured image. For example, a 1080 by
            // 1360 image gives ratio 1, l = (1080 - 792) / 2 = 144, r = 936 and b = t + 736.
            val ratio = palmImage.height.toFloat() / 1360f
            val l = ((palmImage.width - (792f * ratio)) / 2).toInt()
            val t = (AppUtils.getScreenHeight() + 562f * ratio - palmImage.height - palmImage.resources.getDimension(
                R.dimen.nav_bar_height
            )).toInt()
            val r = (l + 792f * ratio).toInt()
            val b = (t + 736f * ratio).toInt()
            root.findViewById<DiyCanvas>(R.id.palm_scan_diy_canvas).setBounds(
                Size(l, t),
                Size(r, b)
            )
            scanHeight = t
            // A quarter of the box width is trimmed from one side depending on the hand. With l =
            // 144 and r = 936 the inset is 198, so DOMINANT keeps 144 to 738 and PASSIVE keeps 342
            // to 936.
            val inset = (abs(l - r) * .25).toInt()
            scanRect = when (palmType) {
                HandType.DOMINANT -> Region(t, b, l, r - inset)
                HandType.PASSIVE -> Region(t, b, l + inset, r)
            }
            // Started once scanRect is known, since the detector keeps the box it is built with.
            startScan()
        }
        val resultCanvas = root.findViewById<ResultCanvas>(R.id.result_canvas)
        resultCanvas.clear()
        val inters = listOf(
            R.id.card_retry,
            R.id.palm_scan_confirm,
            R.id.card_diy,
            R.id.card_diy_info,
            R.id.card_diy_clog,
            R.id.card_diy_mode,
            R.id.card_diy_ok,
        )
        inters.forEach {
            root.findViewById<View>(it).setOnClickListener(clickListener)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DialogHolder) {
        when (event.dialog) {
            // Any other dialog kind is ignored, and DIY mode is never re-entered while it is
            // already on.
            PalmInfoKind.DIY_DESC -> if (mode != ScanMode.DIY) {
                enterDiyMode()
            }
            else -> Unit
        }
    }

    private val clickListener = View.OnClickListener { v ->
        when (v.id) {

            R.id.card_retry -> {
                detector?.cancel()
                Analytics.logEvent("action_palm2_retry_scan")
                returnResult(R.id.action_scan_to_camera)
            }

            R.id.palm_scan_confirm -> saveResult()

            R.id.card_diy -> {

                view?.apply {

                    val failHint = findViewById<View>(R.id.scan_fail_hint)
                    // Shows the DIY description only the first time. The flag is set before
                    // posting, so a second tap goes straight into DIY mode. The first time, entry
                    // happens when a DialogHolder event for DIY_DESC reaches onEventMainThread.
                    if (failHint != null && failHint.alpha > 0f) { // 开始DIY时主动关闭按钮提示
                        failHint.fadeOut()
                    }

                }

                if (!PalmPrefs.isDiyDescShown()) {
                    PalmPrefs.setDiyDescShown(true)
                    EventBus.getDefault().post(PromptDialogHolder(PalmInfoKind.DIY_DESC))
                } else {
                    enterDiyMode()
                }

            }

            R.id.card_diy_info -> {
                EventBus.getDefault().post(PromptDialogHolder(PalmInfoKind.DIY_DESC))
            }

            R.id.card_diy_ok -> {

                view?.apply {

                    findViewById<DiyCanvas>(R.id.palm_scan_diy_canvas)?.let {
                        // The drawing is written to save_diy.png before startScan, which then
                        // reads the canvas bitmap because mode is already DIY.
                        val photo = PhotoUtils.getPalmFile("save_diy.png")
                        PhotoUtils.saveViewImage(
                            it,
                            photo,
                            Bitmap.CompressFormat.PNG
                        )
                    }

                    findViewById<View>(R.id.palm_scan_actionbar_diy)?.hide()

                }

                startScan()
                EventBus.getDefault().post(DiyModeOffEvent())

            }

            R.id.card_diy_mode -> {
                refreshDiyLabel()
            }

            R.id.card_diy_clog -> {
                Analytics.logEvent("action_palm2_diy_reset")
                updateDiyToolbar()
            }

            else -> {
            }

        }
    }

    /**
     * Runs once the laser is laid out, because the travel distance is the laser's measured height
     * minus the given height. The bar moves over that span for 1200 ms and reverses forever until
     * stopScan cancels it.
     */
    private fun sweepLaser(laser: View, height: Int) {
        laser.apply {
            translationY = 0f
            fadeIn()
        }
        ViewExtKt.runOnNextLayout(laser) {
            laserAnimator = ObjectAnimator.ofFloat(laser, "translationY", 0f, (laser.height - height).toFloat()).apply {
                duration = 1200
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
                start()
            }
        }
    }

    /**
     * Starts the halo at a quarter of the given height and grows it to the full height and back,
     * repeating. For example, a height of 800 pulses between 200 and 800.
     */
    private fun pulseHalo(halo: View, height: Int) {
        halo.size(height = height / 4)
        halo.fadeIn()
        ViewExtKt.runOnNextLayout(halo) {
            haloAnimator = ValueAnimator.ofInt(height / 4, height).apply {
                addUpdateListener {
                    halo.size(height = it.animatedValue as Int)
                }
                duration = 1200
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }
            haloAnimator?.start()
        }
    }

    private fun startScan() {
        // Set once there is a bitmap to scan, so a missing view or bitmap leaves a later start free.
        if (scanning) {
            return
        }
        // No view or no bitmap means the scan silently does not start, and scanning stays false.
        val v = view ?: return
        val photo = when (mode) {
            ScanMode.PHOTO -> PhotoUtils.loadRotatedBitmap(PhotoUtils.getPalmFile("temp_photo.jpg"))
            ScanMode.DIY -> v.findViewById<DiyCanvas>(R.id.palm_scan_diy_canvas)?.getBitmap()
        } ?: return
        scanning = true

        // With camera permission enabled, the drawn canvas is hidden during a DIY scan and the
        // main layout is made transparent below, so only the scan overlays stay visible.
        if (mode == ScanMode.DIY && CameraPermissions.isEnabled()) {
            v.findViewById<View>(R.id.palm_scan_diy_canvas).hide()
        }

        when (mode) {
            // Animations wait for the container's layout so they can read its measured height.
            // PHOTO uses the container height, while DIY uses scanHeight from setupView.
            ScanMode.PHOTO -> v.findViewById<View>(R.id.scan_progress_container_left_light).apply {
                ViewExtKt.runOnNextLayout(this) {
                    pulseHalo(findViewById(R.id.palm_scan_main_halo), height)
                    sweepLaser(findViewById(R.id.palm_scan_main_laser), height)
                }
            }
            ScanMode.DIY -> v.findViewById<View>(R.id.scan_hint_container).apply {
                findViewById<View>(R.id.palm_scan_diy_grid).show()
                ViewExtKt.runOnNextLayout(this) {
                    pulseHalo(findViewById(R.id.palm_scan_diy_halo), scanHeight)
                    sweepLaser(findViewById(R.id.palm_scan_diy_laser), scanHeight)
                }
            }
        }

        if (CameraPermissions.isEnabled()) {
            v.findViewById<View>(R.id.palm_scan_main_layout).alpha = 0f
        }
        val holder = v.findViewById<ViewGroup>(R.id.scan_progress_container)
        val bg = v.findViewById<DetectorCanvas>(R.id.scan_progress_canvas_pl)
        val fg = v.findViewById<DetectorCanvas>(R.id.scan_progress_canvas_pr)
        val ca = v.findViewById<ResultCanvas>(R.id.result_canvas)
        // The holder and the three canvases all take the same snapshot size, so the coordinates
        // the detector draws line up across them.
        ViewExtKt.setSize(holder, snapshotSize)
        ViewExtKt.setSize(bg, snapshotSize)
        ViewExtKt.setSize(fg, snapshotSize)
        ViewExtKt.setSize(ca, snapshotSize)
        // Posted to the result canvas so the new size is applied before the detector is built.
        // Results and patterns from any earlier scan are cleared first.
        ca.post {
            lineResults.clear()
            patterns.clear()
            detector = PalmScanner(
                target = mode,
                bitmap = photo,
                roi = scanRect,
                palm = palmType,
                holder = holder,
                background = bg,
                foreground = fg,
                result = ca,
                callback = { line ->
                    val bundle = Bundle().apply {
                        putString("line", ViewExtKt.toLower(line.type.name))
                        putString("palm", ViewExtKt.toLower(line.palm.name))
                        putString("mode", ViewExtKt.toLower(mode.name))
                    }
                    if (line.isLongEnough()) {
                        Analytics.logEvent("action_palm2_scan_succ", bundle)
                        lineResults[line.type] = line
                    } else {
                        Analytics.logEvent("action_palm2_scan_fail", bundle)
                    }
                    hasLines = lineResults.isNotEmpty()
                }
            ).apply {
                // On completion the fragment's current mode is read, not the mode at start. Only
                // the bitmap decoded from the photo file is recycled; in DIY mode the bitmap came
                // from the canvas.
                startScan {
                    stopScan(this@ScanFragment.mode)
                    if (this@ScanFragment.mode == ScanMode.PHOTO) {
                        photo.recycle()
                    }
                }
            }
        }
    }

    private fun stopScan(mode: ScanMode) {
        val v = view ?: return
        // Clearing scanning here is what lets the next startScan run. A repeated stop is a no-op,
        // and it is also skipped when the view is gone.
        if (!scanning) {
            return
        }
        scanning = false
        laserAnimator?.cancel()
        haloAnimator?.cancel()
        when (mode) {
            ScanMode.PHOTO -> v.apply {
                findViewById<View>(R.id.palm_scan_main_laser).hide()
                findViewById<View>(R.id.palm_scan_main_halo).hide()
                findViewById<View>(R.id.palm_scan_main_layout).fadeOut()
            }
            ScanMode.DIY -> v.apply {
                findViewById<View>(R.id.palm_scan_diy_laser).hide()
                findViewById<View>(R.id.palm_scan_diy_halo).hide()
                findViewById<View>(R.id.palm_scan_diy_layout).fadeOut()
            }
        }
        // The DIY canvas is hidden and the confirm action bar shown after either kind of scan.
        v.findViewById<View>(R.id.palm_scan_diy_canvas).hide()
        v.findViewById<View>(R.id.palm_scan_actionbar_confirm).slideIn()
        if (hasLines) {
            showResult()
        } else {
            startCountdown()
        }
    }

    private fun showResult() {
        val v = view ?: return
        // The result canvas is written to temp_lines.png off the main thread, and the file is
        // announced by posting a FileHolder. saveResult later copies that same file to
        // save_lines.png.
        Executors.newCachedThreadPool().execute {
            val lines = v.findViewById<ResultCanvas>(R.id.result_canvas)
            val photo = PhotoUtils.getPalmFile("temp_lines.png")
            PhotoUtils.saveViewImage(lines, photo, Bitmap.CompressFormat.PNG)
            EventBus.getDefault().post(FileHolder(photo))
        }
        // Each line type is classified only if a trace of it was kept. The head classifier also
        // takes the life trace, which may be null.
        lineResults[PalmLineType.HEART]?.apply {
            classifyHeartLine(this)
        }
        lineResults[PalmLineType.HEAD]?.apply {
            classifyHeadLine(this, lineResults[PalmLineType.LIFE])
        }
        lineResults[PalmLineType.LIFE]?.apply {
            classifyLifeLine(this)
        }
        // Full opacity marks confirm as usable. startCountdown sets it to half opacity when no
        // lines were found.
        v.findViewById<View>(R.id.palm_scan_confirm).alpha = 1f
    }

    private fun classifyHeartLine(line: PalmTrace) {
        // A line shorter than 30% of the box width is short. For example, length 150 on width 600
        // gives 0.25.
        if (line.length / scanRect.width < 0.3f) {
            patterns[PalmLineType.HEART] = LinePattern.HEART_STRAIGHT_SHORT
            return
        }
        // The gap is measured from the line's last point to the box edge on the side that depends
        // on the hand. For the dominant hand that is the left edge, and for the passive hand it is
        // the right edge.
        val (e1, e2) = when (palmType) {
            HandType.DOMINANT -> Pair(line.points.last().x, scanRect.left)
            HandType.PASSIVE -> Pair(scanRect.right, line.points.last().x)
        }

        val ratio = abs(e1 - e2).toFloat() / scanRect.width
        // For example, an end 240 px from the edge on a width of 600 gives 0.4, which is
        // HEART_BEGIN_IN_MIDDLE. A gap of exactly zero falls to the else branch, where curvature
        // decides the pattern.
        patterns[PalmLineType.HEART] = when {
            ratio > 0f && ratio <= 0.4f -> LinePattern.HEART_BEGIN_IN_MIDDLE
            ratio > 0.4f && ratio <= 0.7f -> LinePattern.HEART_BEGIN_MIDDLE_FINGER
            else -> {
                if (line.isCurved()) {
                    LinePattern.HEART_LONG_CURVY
                } else {
                    LinePattern.HEART_BEGIN_INDEX_FINGER
                }
            }
        }
    }

    private fun classifyHeadLine(head: PalmTrace, life: PalmTrace?) {
        if (life != null && life.length > 0) {
            // The start-to-start distance between head and life is scaled by the box's vertical
            // extent. Above a third of that extent, the head line counts as separate and nothing
            // else is checked.
            val distance = PalmTrace.geometry.distance(head.points.first(), life.points.first()) /
                    PalmTrace.geometry.distance(scanRect.right, scanRect.top, scanRect.right, scanRect.bottom)
            if (distance > 0.33f) {
                patterns[PalmLineType.HEAD] = LinePattern.HEAD_SEPARATED_FROM_LIFE
                return
            }
        }

        val p1 = head.points.first()
        val p2 = head.points.last()
        val ratio = abs(p1.x - p2.x).toFloat() / scanRect.width
        // The angle is mirrored for the passive hand so that one 36-degree threshold serves both
        // hands.
        val degree = when (palmType) {
            HandType.DOMINANT -> PhotoUtils.angleBetween(p2, p1)
            HandType.PASSIVE -> 180 - PhotoUtils.angleBetween(p2, p1)
        }

        // For example, a horizontal span of 0.5 of the width with a 40-degree slope gives
        // HEAD_CURVY_SLOPING, while 0.5 with a 30-degree slope gives HEAD_DEEP_LONG.
        patterns[PalmLineType.HEAD] = when {
            ratio > 0f && ratio <= 0.36f -> LinePattern.HEAD_STRAIGHT_SHORT
            ratio > 0.36f && ratio <= 0.64f -> if (degree > 36.0) LinePattern.HEAD_CURVY_SLOPING else LinePattern.HEAD_DEEP_LONG
            else -> LinePattern.HEAD_STRAIGHT_LONG
        }
    }

    private fun classifyLifeLine(life: PalmTrace) {
        val p2 = life.points.last()
        // Measures how far the life line's end lies from the box side that depends on the hand.
        // For example, 100 px on a width of 600 is about 0.17, which is under 0.21 and gives
        // LIFE_RUNS_CLOSE_TO_THUMB.
        val (e1, e2) = when (palmType) {
            HandType.DOMINANT -> Pair(scanRect.right, p2.x)
            HandType.PASSIVE -> Pair(p2.x, scanRect.left)
        }

        val headDistance = abs(e1 - e2).toFloat() / scanRect.width
        if (headDistance < 0.21f) {
            patterns[PalmLineType.LIFE] = LinePattern.LIFE_RUNS_CLOSE_TO_THUMB
            return
        }

        // The end's vertical offset from the top is scaled by the box height. For example, 450 on
        // a height of 500 gives 0.9, which is LIFE_LONG_DEEP before curvature is even checked.
        val endDistance = abs(p2.y - scanRect.top).toFloat() / scanRect.height
        patterns[PalmLineType.LIFE] = when {
            endDistance > 0.85f -> LinePattern.LIFE_LONG_DEEP
            life.isCurved() -> LinePattern.LIFE_LONG_CURVY
            else -> LinePattern.LIFE_LONG_STRAIGHT
        }
    }

    private fun startCountdown() {
        val v = view ?: return
        val hint = v.findViewById<View>(R.id.scan_fail_hint)
        // The token captured here lets the delayed fade act only if no newer countdown has started
        // and the hint is still visible. A tap hides the hint at once.
        val token = ++countdownToken
        hint.fadeIn()
        hint.setOnClickListener { hint.fadeOut() }
        AppUtils.postDelayed(10000L) {
            if (token == countdownToken && hint.alpha > 0f) {
                hint.fadeOut(720)
            }
        }
        v.findViewById<View>(R.id.palm_scan_confirm).alpha = 0.5f
    }

    private fun saveResult() {
        if (!hasLines) {
            return
        }
        // Patterns, hand type and both temp files are saved before ClearTempFilesTask is handed to
        // prepareUpload, and navigation happens last.
        PalmPrefs.savePatterns(patterns)
        PalmPrefs.savePalmType(palmType)
        ViewExtKt.copyTo(PhotoUtils.getPalmFile("temp_photo.jpg"), PhotoUtils.getPalmFile("save_photo.jpg"))
        ViewExtKt.copyTo(PhotoUtils.getPalmFile("temp_lines.png"), PhotoUtils.getPalmFile("save_lines.png"))
        PhotoUtils.prepareUpload(ClearTempFilesTask)
        returnResult(R.id.action_scan_to_result)
    }

    private fun enterDiyMode() {
        val v = view ?: return
        // Old line results and all three canvases are cleared so nothing from the photo scan mixes
        // into the DIY scan.
        lineResults.clear()
        mode = ScanMode.DIY
        detector?.cancel()
        EventBus.getDefault().post(DiyModeOnEvent())
        Analytics.logEvent("action_palm2_diy_enter")

        v.findViewById<ResultCanvas>(R.id.result_canvas).clear()
        v.findViewById<DetectorCanvas>(R.id.scan_progress_canvas_pl).clearAll()
        v.findViewById<DetectorCanvas>(R.id.scan_progress_canvas_pr).clearAll()

        v.findViewById<View>(R.id.palm_scan_actionbar_confirm).hide()
        v.findViewById<View>(R.id.palm_scan_diy_grid).hide()
        // The drawing canvas is shown only after the DIY layout has finished fading in.
        v.findViewById<View>(R.id.palm_scan_diy_layout).fadeIn {
            v.findViewById<View>(R.id.palm_scan_diy_canvas).show()
        }
        v.findViewById<View>(R.id.palm_scan_actionbar_diy).slideIn()

        updateDiyToolbar()
    }

    private fun updateDiyToolbar() {
        val v = view ?: return
        // Wipes the drawing and resets the label and icon to paint. It serves both entering DIY
        // mode and the reset button.
        v.findViewById<DiyCanvas>(R.id.palm_scan_diy_canvas).clearDrawing()
        v.findViewById<TextView>(R.id.palm_scan_diy_mode_text).text = getString(R.string.palm_btn_diy)
        v.findViewById<ImageView>(R.id.card_diy_mode_iv).setImageResource(R.drawable.ic_paint)
    }

    private fun refreshDiyLabel() {
        val v = view ?: return
        // toggleMode returns the new mode, and the label and icon are set to match it. Only
        // switching to erase is logged.
        when (v.findViewById<DiyCanvas>(R.id.palm_scan_diy_canvas).toggleMode()) {
            DiyCanvas.Mode.PAINT -> {
                v.findViewById<TextView>(R.id.palm_scan_diy_mode_text).text = getString(R.string.palm_btn_diy)
                v.findViewById<ImageView>(R.id.card_diy_mode_iv).setImageResource(R.drawable.ic_paint)
            }
            DiyCanvas.Mode.ERASE -> {
                v.findViewById<TextView>(R.id.palm_scan_diy_mode_text).text = getString(R.string.palm_btn_diy_erase)
                v.findViewById<ImageView>(R.id.card_diy_mode_iv).setImageResource(R.drawable.ic_eraser)
                Analytics.logEvent("action_palm2_diy_erase")
            }
            else -> Unit
        }
    }

}
