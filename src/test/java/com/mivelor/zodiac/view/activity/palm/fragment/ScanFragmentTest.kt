/*
 * Drives the palm screen through capture and scan on a bundled picture, then checks what the scan
 * step offers. Confirming a picture with lines moves on to the result screen, stores the head
 * pattern and the palm type, and writes the photo and the lines image into the day's folder. A
 * blank picture leaves confirm dimmed and inert. The hand-drawing canvas both draws and erases.
 * Small helpers read texts, count the pixels of one colour in a saved image, and feed built touch
 * sequences to a view.
 */
package com.mivelor.zodiac.view.activity.palm.fragment

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.activity.palm.PalmScreens
import com.mivelor.zodiac.view.activity.palm.PalmScreens.capture
import com.mivelor.zodiac.view.activity.palm.PalmScreens.label
import com.mivelor.zodiac.view.activity.palm.PalmScreens.open
import com.mivelor.zodiac.view.activity.palm.PalmScreens.pass
import com.mivelor.zodiac.view.activity.palm.PalmScreens.scan
import com.mivelor.zodiac.view.activity.palm.PalmScreens.until
import com.mivelor.zodiac.view.activity.palm.PalmV2Activity
import com.mivelor.zodiac.view.activity.palm.canvas.DiyCanvas
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import unnamed.AppUtils
import unnamed.LinePattern
import unnamed.Prefs

/** The scan step: lines traced on the captured picture, their readings, and drawing them by hand. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanFragmentTest : AppTest() {

    /**
     * Runs capture and then scan on the opened activity, so each test starts with the scan step
     * showing.
     */
    private fun scanned(picture: String): PalmV2Activity = open(picture).also { capture(it); scan(it) }

    private fun text(palm: PalmV2Activity, id: Int) = palm.findViewById<TextView>(id).text.toString()

    /** How many pixels of the picture have exactly the colour (its lines' strokes). */
    private fun pixels(file: File, color: Int): Int {
        // Decodes the whole file, then getPixels copies every pixel into one array with a row
        // stride equal to the width, so the count covers the full image. Only exact ARGB matches
        // count, so pixels blended at a stroke's edge are left out.
        val bitmap = file.inputStream().use { BitmapFactory.decodeStream(it) }
        val all = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(all, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return all.count { it == color }
    }

    @Test
    fun confirmScansPalmAndShowsLinesAndTheirReadings() {
        val palm = scanned("palm_lines.png")
        val confirm = palm.findViewById<View>(R.id.palm_scan_confirm)
        // Full alpha marks confirm as usable once lines were found; the blank-picture test expects
        // 0.5 instead.
        assertEquals(1f, confirm.alpha)
        // the traced lines are drawn over the photo
        until { palm.findViewById<ImageView>(R.id.palm_lines).drawable is BitmapDrawable }

        confirm.performClick()
        until { label(palm) == "ResultFragment" }
        assertEquals(palm.getString(R.string.heart_begin_middle_finger), text(palm, R.id.palm_result_heart_text))
        assertEquals(palm.getString(R.string.head_separated_from_life), text(palm, R.id.palm_result_head_text))
        assertEquals(palm.getString(R.string.life_long_deep), text(palm, R.id.palm_result_life_text))
        listOf(R.id.palm_result_heart_line, R.id.palm_result_head_line, R.id.palm_result_life_line)
            .forEach { assertTrue(palm.findViewById<View>(it).isShown) }
        // The head reading is also saved under palm_pattern_head as the enum's name, and the palm
        // type is saved as DOMINANT.
        assertEquals(LinePattern.HEAD_SEPARATED_FROM_LIFE.name, Prefs.getString("palm_pattern_head", null))
        assertEquals("DOMINANT", Prefs.getString("palm_type", null))

        // the photo and its lines go to the storage stand-in
        val day = File(palm.filesDir, "firebase-storage/storage-bucket.example/user/palm/" + AppUtils.formatCurrentDate("yyyyMMdd"))
        // Waits for exactly two files, the photo and the lines image. list() returns null while
        // the folder does not exist, which keeps the wait going.
        until { day.list()?.size == 2 }
        val lines = day.listFiles()!!.single { it.name.endsWith("_lines.png") }
        // More than 100 pixels in each of the three line colours shows that all three traced lines
        // reached the saved image, not just one.
        listOf(R.color.palm_blue, R.color.palm_green, R.color.palm_red)
            .forEach { assertTrue(pixels(lines, palm.getColor(it)) > 100) }
        assertTrue(day.listFiles()!!.any { it.name.endsWith("_photo.jpg") })
        // Once both files are stored, the upload folder must hold nothing.
        assertEquals(0, File(palm.filesDir, "upload").list()!!.size)
    }

    @Test
    fun scanWithoutLinesShowsHintAndConfirmDoesNothing() {
        val palm = scanned("palm_blank.png")
        val hint = palm.findViewById<View>(R.id.scan_fail_hint)
        // Half a second of looper time lets the hint appear, which is why the check asks for alpha
        // above zero rather than full alpha.
        pass(500)
        assertTrue(hint.isShown && hint.alpha > 0f)
        val confirm = palm.findViewById<View>(R.id.palm_scan_confirm)
        // An alpha of 0.5 is how the screen shows confirm as unusable; the click below must leave
        // the screen on ScanFragment and store no palm type.
        assertEquals(0.5f, confirm.alpha)
        confirm.performClick()
        pass(500)
        assertEquals("ScanFragment", label(palm))
        assertEquals(null, Prefs.getString("palm_type", null))
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * Makes one horizontal stroke at height y: down at x 80, then sixteen events of the given
     * action at x 90 to 240 in steps of 10, then up at 240. When y is 300, the pixel checked at
     * (160, 300) lies on this path.
     */
    private fun stroke(view: View, action: Int, y: Float) {
        touch(view, MotionEvent.ACTION_DOWN, 80f, y)
        for (x in 90..240 step 10) touch(view, action, x.toFloat(), y)
        touch(view, MotionEvent.ACTION_UP, 240f, y)
    }

    @Test
    fun diyModeDrawsAndErasesLine() {
        val palm = scanned("palm_lines.png")
        palm.findViewById<View>(R.id.card_diy).performClick()
        // the first time, the help comes first; a tap on it (once it takes taps) opens drawing
        val dialog = palm.findViewById<View>(R.id.palm_dialog_layout)
        until { dialog.isShown && palm.findViewById<View>(R.id.palm_dialog_diy).isShown }
        // The 800 ms of looper time passes before the tap, so the tap does not land before the
        // dialog reacts to taps.
        pass(800)
        dialog.performClick()
        val canvas = palm.findViewById<DiyCanvas>(R.id.palm_scan_diy_canvas)
        // Drawing needs the canvas bitmap, so the wait covers both the canvas showing and its
        // bitmap existing.
        until { canvas.isShown && canvas.bitmap != null }
        assertTrue(palm.findViewById<View>(R.id.palm_scan_actionbar_diy).isShown)

        stroke(canvas, MotionEvent.ACTION_MOVE, 300f)
        // Any non-zero pixel means the stroke painted there; after erasing, the same pixel must
        // read 0.
        assertTrue(canvas.bitmap.getPixel(160, 300) != 0)

        // Tapping the mode card switches from drawing to erasing. The mode text confirms the
        // switch before the same stroke is replayed over the line.
        palm.findViewById<View>(R.id.card_diy_mode).performClick()
        assertEquals(palm.getString(R.string.palm_btn_diy_erase), text(palm, R.id.palm_scan_diy_mode_text))
        stroke(canvas, MotionEvent.ACTION_MOVE, 300f)
        assertEquals(0, canvas.bitmap.getPixel(160, 300))
    }
}
