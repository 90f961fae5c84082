package com.mivelor.zodiac.view.activity.palm

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import java.time.Duration
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.RestrictionManager

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PalmProbeTest : AppTest() {
    @Test
    fun probe() {
        TestSupport.returningUser()
        RestrictionManager.getInstance().grantReward()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        System.setProperty("zodiac.camera.picture", System.getProperty("probe.picture"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(3) as ViewGroup).performClick()
        var holder: RecyclerView.ViewHolder? = null
        TestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.fragment_module_list)?.findViewHolderForAdapterPosition(0)?.also { holder = it } != null }
        holder!!.itemView.findViewById<View>(R.id.module_card_container).performClick()
        val palmIntent = shadowOf(main).nextStartedActivity
        val palm = Robolectric.buildActivity(PalmV2Activity::class.java, palmIntent).setup().get()
        val nav = Navigation.findNavController(palm, R.id.palm_fragment_container)
        TestSupport.waitUntil { nav.currentDestination?.label == "CameraFragment" && palm.findViewById<View>(R.id.palm_camera_view_finder).width > 0 }
        println("PROBE viewfinder " + palm.findViewById<View>(R.id.palm_camera_view_finder).let { "${it.width}x${it.height}" })
        palm.findViewById<View>(R.id.palm_camera_shutter).performClick()
        TestSupport.waitUntil { nav.currentDestination?.label == "ConfirmFragment" }
        palm.findViewById<View>(R.id.palm_confirm_ok_outer).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        TestSupport.waitUntil { nav.currentDestination?.label == "ScanFragment" }
        val t0 = System.currentTimeMillis()
        TestSupport.waitUntil(60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            palm.findViewById<View>(R.id.palm_scan_actionbar_confirm).visibility == View.VISIBLE
        }
        println("PROBE scan took ${System.currentTimeMillis() - t0} ms")
        val host = palm.supportFragmentManager.findFragmentById(R.id.palm_fragment_container)!!
        val scan = host.childFragmentManager.fragments[0]
        for (name in listOf("scanRect", "lineResults", "hasLines")) {
            val f = scan.javaClass.getDeclaredField(name); f.isAccessible = true
            val v = f.get(scan)
            if (v is Map<*, *>) v.forEach { (k, t) -> t as unnamed.PalmTrace; println("PROBE $k len=${t.length} pts=${t.points.map { "${it.x},${it.y}" }}") }
            else println("PROBE $name = $v")
        }
        println("PROBE patterns " + (scan as unnamed.PalmBaseFragment).patterns + " snapshot " + scan.snapshotSize)
    }
}
