package com.mivelor.zodiac.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import java.util.Locale
import unnamed.ApiResponses
import unnamed.AppPrefs

/**
 * The launcher: connects to the backend, then opens the sign picker on a first start, else the
 * main screen with what a notification or a link asks it to show.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // proceed is posted to the main thread because it changes views and starts an activity.
        ZodiacApp.api.init { status -> ZodiacApp.mainThread.post { proceed(status) } }
    }

    private fun proceed(status: ApiResponses.ErrorCode) {
        // The screen may have been left while the backend answered. In that case nothing is shown
        // or started.
        if (isFinishing || isDestroyed) return
        // CLIENT_TOO_OLD is not shown as an error. Any other failure shows the error, but the app
        // still moves on.
        if (status != ApiResponses.ErrorCode.SUCC && status != ApiResponses.ErrorCode.CLIENT_TOO_OLD) {
            findViewById<TextView>(R.id.splash_status).setText(R.string.toast_error_http_general)
            Toast.makeText(this, R.string.toast_error_http_general, Toast.LENGTH_LONG).show()
        }
        val next = if (AppPrefs.instance.isZodiacChosen) MainActivity::class.java else ZodiacActivity::class.java
        startActivity(Intent(this, next).putExtras(jumpExtras(intent)))
        finish()
    }

    /** A notification's push_* extras, or a link's path (/<topic>/<target>), as MainActivity reads them. */
    private fun jumpExtras(intent: Intent): Bundle {
        val extras = Bundle()
        val segments = intent.data?.pathSegments
        // A link needs at least two path segments: /horoscope/leo gives jump_to "HOROSCOPE" and
        // jump_target "leo". Shorter paths fall through to the extras.
        if (intent.action == Intent.ACTION_VIEW && segments != null && segments.size >= 2) {
            extras.putString("enter_from", "LINK")
            // Locale.ROOT keeps the upper-casing the same on every device language.
            extras.putString("jump_to", segments[0].uppercase(Locale.ROOT))
            extras.putString("jump_target", segments[1])
            return extras
        }
        intent.getStringExtra("enter_from")?.let { extras.putString("enter_from", it) }
        intent.getStringExtra("push_topic")?.let { extras.putString("jump_to", it) }
        intent.getStringExtra("push_target")?.let { extras.putString("jump_target", it) }
        // Always set, and false when the notification carries no push_gallery.
        extras.putBoolean("gallery_mode", intent.getBooleanExtra("push_gallery", false))
        return extras
    }
}
