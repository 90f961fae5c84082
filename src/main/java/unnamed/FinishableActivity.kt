package unnamed

/**
 * A screen whose leaving goes through finishActivity(), so a screen can first close what it has
 * open (a composer, a panel) before it finishes.
 */
abstract class FinishableActivity : ZodiacBaseActivity() {

    /**
     * An override must still end in finish(), or back no longer leaves the screen.
     */
    open fun finishActivity() {
        finish()
    }

    override fun onBackPressed() {
        finishActivity()
    }
}
