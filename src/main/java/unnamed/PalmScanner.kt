/*
 * Finds heart, head and life lines inside a region of a bitmap and hands each to callback as a
 * PalmTrace. startScan filters the bitmap with GPUImage on a pool thread and shows it in a new
 * ImageView. After layout, a worker samples bright grid points and runs the heart, head and life
 * passes in that order, each later pass reading earlier results as restrictions. Each pass grows
 * traces recursively from start points in a band of the region, keeps the best in a field and
 * animates it on the result canvas. Five flags gate onDone: it runs once detection ends but not
 * before 2.4 s, or at 12 s.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.view.ViewGroup
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.palm.canvas.DetectorCanvas
import com.mivelor.zodiac.view.activity.palm.canvas.ResultCanvas
import com.mivelor.zodiac.view.activity.palm.fragment.ScanFragment
import unnamed.HandType.DOMINANT
import unnamed.HandType.PASSIVE
import java.util.concurrent.Executors
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan

/**
 * holder receives the single ImageView of the filtered bitmap; background and foreground get
 * search drawings only while CameraPermissions.isEnabled() is true, result gets the final traces,
 * and callback is invoked once per completed line.
 */
class PalmScanner(
    private val target: ScanFragment.ScanMode,
    private val bitmap: Bitmap,
    private val roi: Region, private val palm: HandType,
    private val holder: ViewGroup,
    private val background: DetectorCanvas, private val foreground: DetectorCanvas,
    private val result: ResultCanvas,
    private val callback: (PalmTrace) -> Unit
) {
    /**
     * Set once onDone has been posted, so every later notifyIfReady call returns early; startScan
     * does not clear it.
     */
    private var scheduled = false
    /**
     * Checked inside every search loop; set by cancel() and by the 12 s timeout, cleared by
     * startScan.
     */
    private var cancelled = false
    /**
     * Set by the worker after the passes end, whether they ran fully or stopped on cancellation.
     */
    private var ready = false
    private var timedOut = false
    /**
     * True for the first 2400 ms of a scan, so a quick detection cannot trigger onDone before
     * then.
     */
    private var idle = true

    fun cancel() {
        this.cancelled = true
    }

    /**
     * Called by both delayed callbacks and by the worker, and posts onDone at most once. Worker
     * done at 1 s: waits for the 2.4 s callback. Worker done at 5 s: posts then. Worker still busy
     * at 12 s: the timeout posts it.
     */
    fun notifyIfReady() {
        if (this.cancelled) {
            return
        }

        if (this.scheduled) {
            return
        }

        if ((this.ready && !this.idle) || (!this.ready && this.timedOut)) {
            this.scheduled = true
            postTask { onDone() }
        }
    }

    /**
     * Replaced by each startScan and run through postTask, not on the thread that calls
     * notifyIfReady.
     */
    private var onDone: () -> Unit = {}

    fun startScan(callback: () -> Unit) {
        this.cancelled = false
        this.ready = false
        this.onDone = callback

        this.idle = true
        AppUtils.postDelayed(2400L) {
            this.idle = false
            notifyIfReady()
        }

        this.timedOut = false
        // The timeout first tries to post onDone while the worker is unfinished, then sets
        // cancelled so the running pass stops at its next check; if the worker already finished,
        // scheduled is true and only the cancel takes effect.
        AppUtils.postDelayed(12000L) {
            timedOut = true
            notifyIfReady()
            cancelled = true
        }

        // The same isEnabled check gates every draw helper below, so the search drawings and these
        // canvases appear together.
        if (CameraPermissions.isEnabled()) {
            this.foreground.show()
            this.background.show()
        } else {
            this.foreground.hide()
            this.background.hide()
        }

        // Each scan replaces whatever the holder showed with one new ImageView.
        this.holder.removeAllViews()
        val imageView = ViewExtKt.appendImageView(this.holder)

        var current = this.bitmap
        // Each GPUImage pass takes the previous output held in current, so order matters: PHOTO
        // applies grayscale, contrast, sharpen, then exposure, while DIY applies grayscale only.
        Executors.newCachedThreadPool().execute {
            val filters = when (this.target) {
                ScanFragment.ScanMode.PHOTO -> listOf(
                    GPUImageGrayscaleFilter(), GPUImageContrastFilter(2f),
                    GPUImageSharpenFilter(3f),
                    GPUImageExposureFilter().apply { setExposure(3f) }
                )

                ScanFragment.ScanMode.DIY -> listOf(GPUImageGrayscaleFilter())
            }

            for (filter in filters) {
                val gpu = GPUImage(imageView.context)
                gpu.setImage(current)
                gpu.setFilter(filter)
                current = gpu.bitmapWithFilterApplied
            }

            // Detection waits for the next layout because collectSkinPoints inverts the view's
            // imageMatrix, which ImageView sets up from its laid-out size.
            postTask {
                imageView.apply {
                    if (!CameraPermissions.isEnabled()) {
                        ViewExtKt.invisible(this)
                    }
                    setImageBitmap(current)
                    ViewExtKt.runOnNextLayout(this) {
                        startDetectionWorker(imageView)
                    }
                }
            }
        }
    }

    /**
     * The stages run in a fixed order because head reads the heart result and life reads both from
     * the shared fields. A cancel between stages skips the rest, but ready is still set so
     * notifyIfReady can run.
     */
    private fun startDetectionWorker(view: ImageView) {
        if (CameraPermissions.isEnabled()) {
            this.background.clearAll()
            this.foreground.clearAll()
        }

        this.result.clear()

        Executors.newCachedThreadPool().execute {
            if (!this.cancelled) {
                collectSkinPoints(view)
            }

            if (!this.cancelled) {
                traceHeart()
            }

            if (!this.cancelled) {
                traceHead()
            }

            if (!this.cancelled) {
                traceLife()
            }

            this.ready = true
            notifyIfReady()
        }
    }

    /**
     * Bright sampled points in view coordinates, written only by collectSkinPoints; each pass
     * tests start points against it and searches a copy.
     */
    private val edgePoints = mutableSetOf<Point>()

    /**
     * Samples the region on a grid of getLimit() pixels and keeps a view point when
     * PhotoUtils.luminance of its mapped bitmap pixel exceeds 0.114. A 400 by 400 region with
     * limit 4 gives 10,000 samples. getLimit() must be positive, since step rejects zero or
     * negative values.
     */
    private fun collectSkinPoints(view: ImageView) {
        val drawable = view.drawable as BitmapDrawable
        val idBitmap = drawable.bitmap

        val idMatrix = Matrix()
        // The inverse maps view coordinates to bitmap pixels; stored points stay in view
        // coordinates, matching roi and the canvases.
        view.imageMatrix.invert(idMatrix)

        this.edgePoints.clear()

        drawRegion(Color.WHITE, this.roi, true)

        for (x in this.roi.left until this.roi.right
            step CameraPermissions.getLimit()) {

            for (y in this.roi.top until this.roi.bottom
                step CameraPermissions.getLimit()) {

                if (this.cancelled) {
                    return
                }

                val fp = floatArrayOf(x.toFloat(), y.toFloat())
                idMatrix.mapPoints(fp)
                val ofx = fp[0].toInt()
                val ofy = fp[1].toInt()

                try {
                    val pixel = idBitmap.getPixel(ofx, ofy)
                    val isEdge = PhotoUtils.luminance(pixel) > 0.114f
                    if (isEdge) {
                        this.edgePoints.add(Point(x, y))
                    }
                } catch (error: Exception) {
                    // points mapped outside the bitmap are skipped
                }
            }
        }

        drawPointSet(Color.WHITE, this.edgePoints, true)
    }

    /**
     * Example: roi left 100, right 500, top 200, bottom 600 gives a band y 280..440; DOMINANT
     * scans x 100..220 left to right, PASSIVE x 380..500 right to left, y from the bottom up.
     */
    private fun traceHeart() {
        val region = this.roi
        val hand = this.palm
        val bestLine = this.heartLine

        val rectWidth = abs(region.right - region.left)
        val rectHeight = abs(region.bottom - region.top)

        val searchArea = Region(
            (region.top + rectHeight * 0.2f).toInt(),
            (region.top + rectHeight * 0.6f).toInt(),
            when (hand) {
                DOMINANT -> (region.left + rectWidth * 0.0f).toInt()
                PASSIVE -> (region.right - rectWidth * 0.3f).toInt()
            },
            when (hand) {
                DOMINANT -> (region.left + rectWidth * 0.3f).toInt()
                PASSIVE -> (region.right - rectWidth * 0.0f).toInt()
            }
        )

        val rangeWidth = when (hand) {
            DOMINANT -> searchArea.left..searchArea.right
            PASSIVE -> searchArea.right.downTo(searchArea.left)
        }

        val foundTraces = mutableSetOf<PalmTrace>()
        // Branches remove the points they consume from this copy, so later start points cannot
        // reuse them, while edgePoints stays whole for the start test.
        val availablePoints = this.edgePoints.toMutableSet()

        // Ray length for each search step, ten grid spacings (40 pixels for limit 4); it is also
        // passed to isAbove.
        val totalPoints = CameraPermissions.getLimit() * 10

        for (x in rangeWidth) {
            for (y in searchArea.bottom downTo searchArea.top) {
                if (this.cancelled) {
                    return
                }

                val startPoint = Point(x, y)

                // Only bright sampled grid points can start a line, so most positions are skipped
                // here.
                if (!this.edgePoints.contains(startPoint)) {
                    continue
                }

                val line = PalmTrace(PalmLineType.HEART, hand)

                when (hand) {
                    // Sweep 3..15 degrees, which in buildSearchLines' ray formula points right and
                    // slightly up on screen; PASSIVE mirrors it to 165..177.
                    DOMINANT -> expandLine(
                        region,
                        searchArea, availablePoints, emptySet(),
                        line, foundTraces, startPoint, startPoint,
                        3, 12, totalPoints
                    )

                    PASSIVE -> expandLine(
                        region,
                        searchArea, availablePoints, emptySet(),
                        line, foundTraces, startPoint, startPoint,
                        177, -12, totalPoints
                    )
                }

                // foundTraces builds up over all starts, so bestLine ends as the longest
                // candidate found in the whole band.
                for (it in foundTraces) {
                    if (it.compareWith(bestLine) > 0) {
                        bestLine.copyFrom(it)
                    }
                }
            }
        }

        // The winner is drawn point by point from this worker thread with a 6 ms pause each, so
        // 150 points take about 0.9 s; callback is posted after the point tasks.
        for (point in bestLine.points) {
            postTask {
                result.addPoint(bestLine.color, point)
            }
            Thread.sleep(6)
        }

        postTask {
            callback(bestLine)
        }
    }

    /**
     * Searches the top half on the side opposite the heart band: with the 100..500 example
     * DOMINANT covers x 420..500 right to left, PASSIVE x 100..180 left to right, y from the top
     * down.
     */
    private fun traceHead() {
        val region = this.roi
        val hand = this.palm
        val heartLine = this.heartLine
        val bestLine = this.headLine

        val rectWidth = abs(region.right - region.left)
        val rectHeight = abs(region.bottom - region.top)

        val searchArea = Region(
            (region.top + rectHeight * 0.0f).toInt(),
            (region.top + rectHeight * 0.5f).toInt(),

            when (hand) {
                DOMINANT -> (region.right - rectWidth * 0.2f).toInt()
                PASSIVE -> (region.left + rectWidth * 0.0f).toInt()
            },
            when (hand) {
                DOMINANT -> (region.right - rectWidth * 0.0f).toInt()
                PASSIVE -> (region.left + rectWidth * 0.2f).toInt()
            }
        )

        val rangeWidth = when (hand) {
            DOMINANT -> searchArea.right.downTo(searchArea.left)
            PASSIVE -> searchArea.left..searchArea.right
        }

        val foundTraces = mutableSetOf<PalmTrace>()
        val availablePoints = this.edgePoints.toMutableSet()

        val totalPoints = CameraPermissions.getLimit() * 10

        for (x in rangeWidth) {
            for (y in searchArea.top..searchArea.bottom) {
                if (this.cancelled) {
                    return
                }

                val startPoint = Point(x, y)

                if (!this.edgePoints.contains(startPoint)) {
                    continue
                }

                val line = PalmTrace(PalmLineType.HEAD, hand)

                when (hand) {
                    // Sweep 195..210 (left, slightly down) for DOMINANT and 330..345 (right,
                    // slightly down) for PASSIVE.
                    DOMINANT -> expandLine(
                        region,
                        searchArea, availablePoints, setOf(heartLine),
                        line, foundTraces, startPoint, startPoint,
                        195, 15, totalPoints
                    )

                    PASSIVE -> expandLine(
                        region,
                        searchArea, availablePoints, setOf(heartLine),
                        line, foundTraces, startPoint, startPoint,
                        345, -15, totalPoints
                    )
                }

                for (it in foundTraces) {
                    if (it.compareWith(bestLine) > 0) {
                        bestLine.copyFrom(it)
                    }
                }
            }
        }

        for (point in bestLine.points) {
            postTask {
                result.addPoint(bestLine.color, point)
            }
            Thread.sleep(6)
        }

        postTask {
            callback(bestLine)
        }
    }

    /**
     * Band 10%..60% of the height, spanning 10% to 50% of the width in from the right edge
     * (DOMINANT) or left edge (PASSIVE); with the 100..500 example DOMINANT covers x 300..460 and
     * PASSIVE x 140..300.
     */
    private fun traceLife() {
        val region = this.roi
        val hand = this.palm
        val heartLine = this.heartLine
        val headLine = this.headLine
        val bestLine = this.lifeLine

        val rectWidth = abs(region.right - region.left)
        val rectHeight = abs(region.bottom - region.top)

        val searchArea = Region(
            (region.top + rectHeight * 0.1f).toInt(),
            (region.top + rectHeight * 0.6f).toInt(),

            when (hand) {
                DOMINANT -> (region.right - rectWidth * 0.5f).toInt()
                PASSIVE -> (region.left + rectWidth * 0.1f).toInt()
            },
            when (hand) {
                DOMINANT -> (region.right - rectWidth * 0.1f).toInt()
                PASSIVE -> (region.left + rectWidth * 0.5f).toInt()
            }
        )

        val rangeWidth = when (hand) {
            DOMINANT -> searchArea.right.downTo(searchArea.left)
            PASSIVE -> searchArea.left..searchArea.right
        }

        val foundTraces = mutableSetOf<PalmTrace>()
        val availablePoints = this.edgePoints.toMutableSet()

        val totalPoints = CameraPermissions.getLimit() * 10

        for (x in rangeWidth) {
            for (y in searchArea.bottom downTo searchArea.top) {
                if (this.cancelled) {
                    return
                }

                val startPoint = Point(x, y)

                if (!this.edgePoints.contains(startPoint)) {
                    continue
                }

                val line = PalmTrace(PalmLineType.LIFE, hand)

                when (hand) {
                    // First sweep 210..225 (down-left) for DOMINANT and 315..330 (down-right) for
                    // PASSIVE.
                    DOMINANT -> expandLine(
                        region,
                        searchArea, availablePoints, setOf(heartLine, headLine),
                        line, foundTraces, startPoint, startPoint,
                        210, 15, totalPoints
                    )

                    PASSIVE -> expandLine(
                        region,
                        searchArea, availablePoints, setOf(heartLine, headLine),
                        line, foundTraces, startPoint, startPoint,
                        330, -15, totalPoints
                    )
                }

                for (it in foundTraces) {
                    if (it.compareWith(bestLine) > 0) {
                        bestLine.copyFrom(it)
                    }
                }
            }
        }

        // A second pass with a steeper sweep, 255 to 270 or 270 to 285 degrees; it reuses
        // availablePoints and foundTraces, so it can only find lines longer than the first pass
        // did.
        for (x in rangeWidth) {
            for (y in searchArea.bottom downTo searchArea.top) {
                if (this.cancelled) {
                    return
                }

                val startPoint = Point(x, y)

                if (!this.edgePoints.contains(startPoint)) {
                    continue
                }

                val line = PalmTrace(PalmLineType.LIFE, hand)

                when (hand) {
                    // These sweeps include the exact 270 ray, which buildSearchLines rasterizes as
                    // a vertical column.
                    DOMINANT -> expandLine(
                        region,
                        searchArea, availablePoints, setOf(heartLine, headLine),
                        line, foundTraces, startPoint, startPoint,
                        255, 15, totalPoints
                    )

                    PASSIVE -> expandLine(
                        region,
                        searchArea, availablePoints, setOf(heartLine, headLine),
                        line, foundTraces, startPoint, startPoint,
                        285, -15, totalPoints
                    )
                }

                for (it in foundTraces) {
                    if (it.compareWith(bestLine) > 0) {
                        bestLine.copyFrom(it)
                    }
                }
            }
        }

        // callback receives the lifeLine field itself, not a copy.
        for (point in bestLine.points) {
            postTask {
                result.addPoint(bestLine.color, point)
            }
            Thread.sleep(6)
        }

        postTask {
            callback(bestLine)
        }
    }

    /**
     * Recursive depth-first growth from currentPoint. Each accepted point is removed from points
     * and extends a copy of the trace. A branch is kept once it leaves region or finds no next
     * point, but only if it is long enough.
     */
    @Throws(InterruptedException::class)
    private fun expandLine(
        region: Region, searchArea: Region,
        points: MutableSet<Point>, restricted: Set<PalmTrace>,
        palmTrace: PalmTrace,
        foundTraces: MutableSet<PalmTrace>,
        startPoint: Point, currentPoint: Point,
        startAngle: Int, angleWidth: Int, totalPoints: Int
    ) {
        if (!region.contains(currentPoint)) {
            if (palmTrace.isLongEnough()) {
                foundTraces.add(palmTrace)
            }
            return
        }

        // The window is the min and max of startAngle and startAngle + angleWidth, so a negative
        // width works downward: 177 with -12 gives 165..177.
        val endAngle = startAngle + angleWidth
        val minAngle = min(startAngle, endAngle)
        val maxAngle = max(startAngle, endAngle)

        // The sweep passed here is never negative, so buildSearchLines returns one ray per degree
        // from minAngle up, 13 rays for 3..15.
        val searchPointsList =
            buildSearchLines(currentPoint, minAngle, maxAngle - minAngle, totalPoints)

        // While drawing is enabled, each call redraws the current search on the foreground canvas
        // and pauses 1 ms.
        if (CameraPermissions.isEnabled()) {
            postTask {
                foreground.clearAll()
            }

            drawRegion(palmTrace.color, searchArea, false)

            for (searchPoints in searchPointsList) {
                drawPointSet(palmTrace.color, searchPoints.toSet(), false)
            }

            drawPoint(Color.RED, startPoint, false)

            Thread.sleep(1)
        }

        var hasPointNext = false
        // Rays are tried from the one at startAngle toward startAngle + angleWidth, hence the
        // reversal for negative widths.
        for (step in searchPointsList.indices.let { if (angleWidth > 0) it else it.reversed() }) {
            val scanPoints = searchPointsList[step]

            // Points in a ray run in increasing x (or y for vertical rays), not outward from the
            // origin, so on leftward rays the farthest point is examined first.
            for (index in scanPoints.indices) {
                if (this.cancelled) {
                    return
                }

                val candidate = scanPoints[index]

                // points is shared by every branch and start point of a pass, so a point taken by
                // one branch is unavailable to all others.
                if (candidate == currentPoint || !points.contains(candidate)) {
                    continue
                }

                // Rasterized points can fall slightly outside the window after truncation, so the
                // measured angle is checked again.
                val stepAngle = PhotoUtils.angleBetween(currentPoint, candidate)
                if (stepAngle < minAngle || stepAngle > maxAngle) {
                    continue
                }

                val angleFromStart = PhotoUtils.angleBetween(startPoint, candidate)
                if (palmTrace.rejectsAngle(angleFromStart.toInt())) {
                    continue
                }

                // For life lines, once a head trace is long enough, any candidate whose y is
                // smaller than that trace's first point's y is skipped; first() is reached only
                // after the type and length checks pass.
                if (palmTrace.type == PalmLineType.LIFE) {
                    var headLineIntersects = false
                    for (it in restricted) {
                        if (it.type == PalmLineType.HEAD && it.isLongEnough() &&
                            it.points.first().y > candidate.y
                        ) {
                            headLineIntersects = true
                        }
                    }

                    if (headLineIntersects) {
                        continue
                    }
                }

                // Any non-empty restricted trace whose isAbove, given totalPoints, reports true
                // blocks the candidate; the heart pass passes no restrictions.
                var hasInterrupt = false
                for (it in restricted) {
                    if (it.length > 0 && it.isAbove(candidate, totalPoints)) {
                        hasInterrupt = true
                    }
                }

                if (hasInterrupt) {
                    continue
                }

                // Set for any accepted candidate even if its branch is later discarded, so this
                // trace is then recorded only through its descendants.
                hasPointNext = true

                // Each branch grows its own copy, and removing the candidate first keeps recursion
                // finite because every level consumes one point.
                val selectedTrace = palmTrace.copy()
                selectedTrace.addPoint(candidate)

                points.remove(candidate)

                // The next window starts halfway between the current start and the step's angle,
                // truncated: start 3, step 11 gives 7, so 7..19. Since the step lies inside the
                // window, the start moves only in angleWidth's direction, by at most half the
                // width.
                expandLine(
                    region,
                    searchArea, points, restricted,
                    selectedTrace, foundTraces,
                    startPoint, candidate,
                    (startAngle + (stepAngle - startAngle) / 2).toInt(), angleWidth, totalPoints
                )
            }
        }

        // A trace is kept at a dead end only when no candidate here passed every check.
        if (!hasPointNext && palmTrace.isLongEnough()) {
            foundTraces.add(palmTrace)
        }
    }

    // One rasterized ray per degree of the sweep, each starting at the origin.
    private fun buildSearchLines(origin: Point, startAngle: Int, sweep: Int, length: Int): List<List<Point>> {
        val lines = mutableListOf<List<Point>>()
        // Both forms give an ascending range; a sweep of 0 yields a single ray.
        val angles = if (sweep > 0) startAngle..(sweep + startAngle) else (sweep + startAngle)..startAngle

        for (angle in angles) {
            // The far end from PhotoUtils.offsetPoint only bounds the raster; the points come from
            // the tangent formula below.
            val plottedPoint = PhotoUtils.offsetPoint(origin, length, angle)

            val searchPoint = mutableListOf<Point>()
            // Exactly vertical rays are listed by y because the tangent formula cannot describe
            // them; angles like 89 stay on the x path.
            if (angle == 90 || angle == 270) {
                val (minY, maxY) = if (origin.y < plottedPoint.y) origin.y to plottedPoint.y else plottedPoint.y to origin.y
                for (y in minY..maxY) {
                    searchPoint.add(Point(origin.x, y))
                }
            } else {
                val (minX, maxX) = if (origin.x < plottedPoint.x) origin.x to plottedPoint.x else plottedPoint.x to origin.x
                for (x in minX..maxX) {
                    val tan = tan(PhotoUtils.toRadians(angle))
                    // Stepping by x leaves gaps on steep rays: at 255 degrees tan is about 3.73,
                    // so successive points sit 3 or 4 rows apart. The minus sign flips screen y,
                    // so positive angles rise on screen.
                    val y = origin.y - (tan * (x - origin.x)).toInt()
                    searchPoint.add(Point(x, y))
                }
            }
            lines.add(searchPoint)
        }

        return lines
    }

    /**
     * Every view and canvas call made from the pool threads goes through here onto
     * ZodiacApp.mainThread.
     */
    private fun postTask(task: () -> Unit) {
        ZodiacApp.mainThread.post { task() }
    }

    /**
     * Each draw helper does nothing while CameraPermissions.isEnabled() is false and picks its
     * canvas inside the posted task.
     */
    private fun drawPoint(color: Int, point: Point, isBackground: Boolean) {
        if (!CameraPermissions.isEnabled()) {
            return
        }

        postTask {
            val canvas = if (isBackground) background else foreground
            canvas.addPoint(color, point)
        }
    }

    private fun drawPointSet(color: Int, points: Set<Point>, isBackground: Boolean) {
        if (!CameraPermissions.isEnabled()) {
            return
        }

        postTask {
            val canvas = if (isBackground) background else foreground
            canvas.addPoints(color, points)
        }
    }

    private fun drawRegion(color: Int, area: Region, isBackground: Boolean) {
        if (!CameraPermissions.isEnabled()) {
            return
        }

        postTask {
            val canvas = if (isBackground) background else foreground
            canvas.addRegion(color, area)
        }
    }

    /**
     * Best trace per line type, updated in place by copyFrom; the head and life passes read the
     * earlier ones as restrictions, and callback receives these same objects.
     */
    private val heartLine = PalmTrace(PalmLineType.HEART, this.palm)
    private val headLine = PalmTrace(PalmLineType.HEAD, this.palm)
    private val lifeLine = PalmTrace(PalmLineType.LIFE, this.palm)
}
