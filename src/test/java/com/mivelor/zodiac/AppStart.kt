package com.mivelor.zodiac

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command (mvn -q test -Dtest=AppStart). Starts the backend
 * stand-in, launches the manifest's launcher activity on a phone screen (360 by 640 dp), follows
 * the screens the start opens, then prints the screen reached with its visible texts and writes
 * target/app-start.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            // asSubclass fails at once if the launch intent names a class that is not an Activity.
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            // setup() takes the activity through create, start, postCreate, resume and visible, as
            // a real launch would.
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            val current = activity
            var next: Intent? = null
            try {
                // Each screen gets 3 seconds to start the next one. A timeout ends the chain at
                // the current screen.
                TestSupport.waitUntil(3_000) { shadowOf(current).nextStartedActivity?.also { next = it } != null }
            } catch (e: AssertionError) {
                // no further screen: the start is done
            }
            intent = next
        }
        // This always times out. It only runs the main looper for 3 seconds so late loads and
        // layout settle before the capture.
        runCatching { TestSupport.waitUntil(3_000) { false } }
        val root = activity!!.window.decorView
        println("Screen reached: ${activity.javaClass.name}")
        texts(root).forEach { println("  $it") }
        // coerceAtLeast(1) is there because createBitmap throws on a zero width or height when the
        // window was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/app-start.png")
        // The path is relative to the working directory, which under mvn is the project root.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Hidden views and their children are skipped, and blank texts are dropped. Texts are listed
     * in child order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
