/*
 * Tests the magic ball module, opened through the feature tab after a download, against a shadow
 * accelerometer. Acceleration along x is sent in multiples of g. At 2 g the answer stays hidden;
 * at 4 g the ball shows its back image, the device vibrates for 500 to 1000 ms and, 2.5 s later,
 * an answer image appears. A tap on the ball then goes through the same cycle and leaves its scale
 * at 1.
 */
package com.mivelor.zodiac.view.activity.module

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSensor

class MagicBallActivityTest : AppTest() {

    /**
     * Matches answer file names numbered 1 to 19, e.g. magic_ball_answer_7.png or
     * magic_ball_answer_19.png.
     */
    private val answer = Regex("magic_ball_answer_([1-9]|1[0-9])\\.png")

    @Test
    fun ballAnswersATapAndAShake() {
        val app = RuntimeEnvironment.getApplication()
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // Added before the module opens, so that the sensor is there when the activity looks for
        // an accelerometer.
        shadowOf(sensors).addSensor(accelerometer)
        val ball = ModuleScreens.open(MagicBallActivity::class.java, ModuleScreens.MAGIC8)
        val icon = ball.findViewById<ImageView>(R.id.magic_ball_activity_answer_icon)
        // the shown answer pulses for as long as it is shown: frames only as the clock moves on
        ShadowChoreographer.setPaused(true)
        ModuleScreens.settle(600)
        // Converts g to m/s² on the x axis, e.g. 4 g gives about 39.2 m/s².
        fun shake(g: Float) = shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(g * 9.80665f, 0f, 0f)).build())

        // a plain movement (2 g) is no shake
        shake(2f)
        ModuleScreens.settle(2500)
        assertEquals(View.GONE, icon.visibility)

        shake(4f)
        assertEquals("magic_ball_back.jpg", ModuleScreens.imageOf(ball.findViewById(R.id.magic_ball_activity_ball)))
        val vibrated = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds
        // The shadow reports how long the vibrator was last run, in milliseconds.
        assertTrue("$vibrated", vibrated in 500..1000)
        ModuleScreens.settle(2500)
        assertEquals(View.VISIBLE, icon.visibility)
        assertTrue(answer.matches(ModuleScreens.imageOf(icon)!!))

        ball.findViewById<View>(R.id.magic_ball_activity_ball).performClick()
        // A tap hides the current answer at once, before the new one comes up.
        assertEquals(View.GONE, icon.visibility)
        ModuleScreens.settle(2500)
        assertEquals(View.VISIBLE, icon.visibility)
        assertTrue(answer.matches(ModuleScreens.imageOf(icon)!!))
        // Once the animation has ended, the ball's scale is back at 1.
        assertEquals(1f, ball.findViewById<View>(R.id.magic_ball_activity_ball).scaleX)
    }
}
