/*
 * Base for palm screens that load the hand type, snapshot size and three line patterns from
 * fragment arguments before a subclass builds its view, and pass the current state on when
 * navigating. onViewCreated fills the fields and then calls setupView, so subclasses can read them
 * there. returnResult writes back under the same keys, but it takes the patterns from the patterns
 * map rather than from the loaded fields. Setting palmType posts a PalmHolder on the default
 * EventBus.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

import android.app.Activity
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import java.util.LinkedHashMap

abstract class PalmBaseFragment : Fragment() {

    /**
     * Every assignment posts an event, even when the value is unchanged, so each onViewCreated
     * posts once.
     */
    var palmType: HandType = HandType.DOMINANT
        set(value) {
            field = value
            EventBus.getDefault().post(PalmHolder(value))
        }
    var snapshotSize = Size(0, 0)
    /**
     * Keyed by line type; returnResult reads only HEART, HEAD and LIFE, and a missing key is
     * written as a null extra.
     */
    val patterns: MutableMap<PalmLineType, LinePattern> = LinkedHashMap()
    /**
     * Set only in onViewCreated; null when there are no arguments or when the stored value is
     * missing or not a LinePattern.
     */
    protected var heartPattern: LinePattern? = null
        private set
    protected var headPattern: LinePattern? = null
        private set
    protected var lifePattern: LinePattern? = null
        private set

    abstract fun setupView(view: View)

    open fun clearViewCache() {}

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val arguments = arguments
        if (arguments == null) {
            palmType = HandType.DOMINANT
            snapshotSize = Size(0, 0)

            heartPattern = null
            headPattern = null
            lifePattern = null
        } else {
            // Each key is read in its own try, so one bad value falls back on its own; a missing
            // type comes back as null, whose cast throws and lands on DOMINANT.
            palmType = try {
                arguments.getSerializable("palm_args_palm_type") as HandType
            } catch (e: Exception) {
                HandType.DOMINANT
            }

            val w = try {
                arguments.getInt("palm_args_snapshot_width")
            } catch (e: Exception) {
                0
            }

            val h = try {
                arguments.getInt("palm_args_snapshot_height")
            } catch (e: Exception) {
                0
            }
            snapshotSize = Size(w, h)

            heartPattern = try {
                arguments.getSerializable("palm_args_HEART_pattern") as LinePattern
            } catch (e: Exception) {
                null
            }

            headPattern = try {
                arguments.getSerializable("palm_args_head_pattern") as LinePattern
            } catch (e: Exception) {
                null
            }

            lifePattern = try {
                arguments.getSerializable("palm_args_life_pattern") as LinePattern
            } catch (e: Exception) {
                null
            }
        }

        // Called last so that subclasses see the loaded fields.
        setupView(view)
    }

    fun returnResult(requestCode: Int) {
        val bundle = Bundle()
        bundle.putSerializable("palm_args_palm_type", palmType)
        bundle.putInt("palm_args_snapshot_width", snapshotSize.width)
        bundle.putInt("palm_args_snapshot_height", snapshotSize.height)
        bundle.putSerializable("palm_args_HEART_pattern", patterns[PalmLineType.HEART])
        bundle.putSerializable("palm_args_head_pattern", patterns[PalmLineType.HEAD])
        bundle.putSerializable("palm_args_life_pattern", patterns[PalmLineType.LIFE])
        // requestCode is passed to navigate as the destination or action id. Nothing happens while
        // the fragment is detached, and navigation errors are logged, not thrown.
        if (isAdded) {
            try {
                Navigation.findNavController(activity as Activity, R.id.palm_fragment_container).navigate(requestCode, bundle)
            } catch (e: Exception) {
                Analytics.logException(e)
            }
        }
    }

    fun reportError(e: Throwable) {
        Analytics.logException(e)
        val context = ZodiacApp.instance.applicationContext
        // The error is always logged; the toast uses the application context and shows only while
        // the fragment is added.
        if (isAdded) {
            Toast.makeText(context, context.getString(R.string.error_other), Toast.LENGTH_LONG).show()
        }
    }
}
