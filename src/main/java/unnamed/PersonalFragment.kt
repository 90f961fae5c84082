/*
 * Builds the personal screen. It has a header with the display name and avatar, menu rows for
 * profile, settings, feedback, share and about, an optional VIP row, and counters for messages and
 * badges. All binding runs in onResume against the stored rootView, so visibility and listeners
 * are rebuilt each time the screen returns. The EventBus subscription made in onCreate keeps
 * messageCount and badgeCount in memory and redraws their badges as events arrive. Sharing opens a
 * chooser with request code 9527. When that chooser returns, onActivityResult calls
 * ReviewPrompter.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.AboutActivity
import com.mivelor.zodiac.view.activity.FeedbackActivity
import com.mivelor.zodiac.view.activity.MessageListActivity
import com.mivelor.zodiac.view.activity.ProfileActivity
import com.mivelor.zodiac.view.activity.PurchaseActivity
import com.mivelor.zodiac.view.activity.SettingsActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalFragment : BaseScreen() {

    /**
     * Fetched once per instance, but tier and isRestricted are read again on each bind and on each
     * cancellation event.
     */
    private val vipState = RestrictionManager.getInstance()
    /**
     * Both counters live only in this instance, so a new fragment starts at 0 until TimeoutHolder
     * or LimitHolder sets them.
     */
    private var messageCount = 0
    private var badgeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // rootView is kept because onResume and the event handlers read it. The handlers check it
        // for null, while onResume asserts it.
        rootView = inflater.inflate(R.layout.fragment_layout_personal, container, false)
        return rootView!!
    }

    override fun onResume() {
        super.onResume()

        // onResume comes after onCreateView, which set rootView.
        val view = rootView!!

        // setOnClickListener replaces any earlier listener, so rebinding on every resume does not
        // stack listeners.
        bindClicks(view)

        bindMenuItems(view)

        bindMessageEntry(view)
    }

    private fun bindClicks(view: View) {
        bindHeader(view)

        // This is the name TextView. The name and the avatar both open ProfileActivity without
        // logging, unlike the txt_profile row.
        val imgProfile = view.findViewById<TextView>(R.id.personal_name)
        imgProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                navigateTo(ProfileActivity::class.java)
            }
        })

        val ivAvatar = view.findViewById<ImageView>(R.id.personal_avatar)
        ivAvatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                navigateTo(ProfileActivity::class.java)
            }
        })

        return
    }

    private fun bindHeader(view: View) {
        val textView = view.findViewById<View>(R.id.personal_name) as
                TextView
        textView.text = ImageLoader.getDisplayName()

        val spinner = view.findViewById<View>(R.id.progress_bar)
        // The spinner is shown before the avatar load starts and is hidden only by the callback
        // passed to showAvatar.
        showView(spinner)

        val imageView = view.findViewById<View>(R.id.personal_avatar) as
                ImageView
        ImageLoader.showAvatar(imageView) {
            hideView(spinner)
        }

        return
    }

    /**
     * This method only ever shows the indicator. Nothing in this fragment hides it again.
     */
    private fun refreshSyncIndicator() {
        val view = rootView
        if (view != null) {
            val imgSyncDone = view.findViewById<View>(R.id.img_sync_done)
            if (imgSyncDone != null) showView(imgSyncDone)
        }
    }

    private fun bindMenuItems(rootView: View) {
        // Every menu row gets a height of 56 times dpUnit; with a dpUnit of 3 that is 168.
        val size = dpUnit * 56

        val txtProfile = rootView.findViewById<View>(R.id.txt_profile)
        txtProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.logEvent("action_personal_click_profile")
                navigateTo(ProfileActivity::class.java)
            }
        })
        AppUtils.setSize(txtProfile, height = size)

        // A complete profile hides the progress badge. Otherwise the badge shows the percentage,
        // for example 40 becomes "40%".
        if (ImageLoader.isProfileComplete()) {
            val containerPersonalIndicator = rootView.findViewById<View>(R.id.personal_profile_progress_badge)
            hideView(containerPersonalIndicator)
        } else {
            val containerPersonalIndicator = rootView.findViewById<View>(R.id.personal_profile_progress_badge)
            showView(containerPersonalIndicator)

            val txtPercentage = rootView.findViewById<TextView>(R.id.personal_profile_progress_text)
            txtPercentage.text = "" + ImageLoader.getCompletionPercent() + "%"
        }

        val txtSettings = rootView.findViewById<View>(R.id.txt_settings)
        txtSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.logEvent("action_personal_click_settings")
                navigateTo(SettingsActivity::class.java)
            }
        })
        AppUtils.setSize(txtSettings, height = size)

        val txtFeedback = rootView.findViewById<View>(R.id.txt_feedback)
        txtFeedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.logEvent("action_personal_click_feedback")
                navigateTo(FeedbackActivity::class.java)
            }
        })
        AppUtils.setSize(txtFeedback, height = size)

        val txtShare = rootView.findViewById<View>(R.id.txt_share)
        txtShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.logEvent("action_personal_click_share")

                shareApp()
            }
        })
        AppUtils.setSize(txtShare, height = size)

        val txtAbout = rootView.findViewById<View>(R.id.txt_about)
        txtAbout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.logEvent("action_personal_click_about")
                navigateTo(AboutActivity::class.java)
            }
        })
        AppUtils.setSize(txtAbout, height = size)

        // The VIP row is shown only when the tier is BILLING and access is restricted. Because
        // this runs on each resume, a change in vipState takes effect on the next resume.
        if ((vipState.tier ==
                        RestrictionManager.AccessTier.BILLING) &&
                vipState.isRestricted) {
            bindVipEntry(rootView)
        } else {
            val txtVip = rootView.findViewById<View>(R.id.personal_vip)
            hideView(txtVip)
        }

        // mark_vip is hidden but still given the row height.
        val debugView = rootView.findViewById<View>(R.id.mark_vip)
        hideView(debugView)
        AppUtils.setSize(debugView, height = size)

        // The sync indicator is shown only when a sync account exists. The ProfileRefreshEvent
        // handler shows it without this check.
        if (ZodiacApp.syncAccount != null) {
            refreshSyncIndicator()
        }

        return
    }

    private fun bindMessageEntry(view: View) {
        val containerMessage = view.findViewById<View>(R.id.personal_message_icon)
        containerMessage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                navigateTo(MessageListActivity::class.java)
            }
        })
        // The message icon is visible only when events are enabled and there is at least one.
        // Later message events can show it again, but only the next resume hides it.
        if (session.events.isEnabled()) {
            if (session.events.getAll().isNotEmpty()) {
                showView(containerMessage)
            } else {
                hideView(containerMessage)
            }
        } else {
            hideView(containerMessage)
        }
        return
    }

    private fun bindVipEntry(rootView: View) {
        val size = dpUnit * 56

        val txtVip = rootView.findViewById<View>(R.id.personal_vip)
        showView(txtVip)
        txtVip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.logEvent("action_personal_click_vip")
                val bundle = Bundle()
                // PurchaseActivity receives UnlockSource.PROFILE under the enter_from key.
                bundle.putSerializable("enter_from", UnlockSource.PROFILE)
                navigateWithParams(PurchaseActivity::class.java, bundle)
            }
        })
        AppUtils.setSize(txtVip, height = size)

        return
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so the prompt runs whenever the chooser returns, whether
        // or not anything was shared.
        when (requestCode) {
            // the share chooser started in shareApp()
            9527 -> try {
                // The cast throws if the host is not a ZodiacBaseActivity or the fragment is
                // detached. That exception is caught and logged.
                val activity = activity as ZodiacBaseActivity
                ReviewPrompter.prompt(activity)
            } catch (e: Exception) {
                Analytics.logException(e)
            }
        }
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ProfileRefreshEvent) {
        refreshSyncIndicator()
        return
    }

    private fun updateMessageBadge() {
        val view = rootView
        if (view != null) {
            val containerMessage = view.findViewById<View>(R.id.personal_message_icon)
            // Any count change makes the message icon visible, even if onResume had hidden it.
            showView(containerMessage)

            val containerMessageBlip = view.findViewById<View>(R.id.container_message_blip)
            val txtMessageCount = view.findViewById<View>(R.id.txt_msg_count) as TextView
            showView(containerMessageBlip)

            // Example: 150 shows "99+", 5 shows "5", and 0 hides the blip, leaving the old text in
            // the hidden view.
            if (messageCount > 99) {
                txtMessageCount.text = "99+"
            } else if (messageCount > 0) {
                txtMessageCount.text = "" + messageCount
            } else {
                hideView(containerMessageBlip)
            }
        }

        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TimeoutHolder) {
        // The unread count is set directly from event.timeout.
        messageCount = event.timeout
        updateMessageBadge()
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SingleMessageHolder) {
        messageCount++
        updateMessageBadge()
        return
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageHolder) {
        messageCount--
        messageCount = Math.max(messageCount, 0)
        updateMessageBadge()
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UnreadClearEvent) {
        messageCount = 0
        updateMessageBadge()
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageListHolder) {
        val view = rootView

        // This can only show the message icon. An empty list leaves it as it was.
        if (view != null && event.messages.isNotEmpty()) {
            val containerMessage = view.findViewById<View>(R.id.personal_message_icon)
            showView(containerMessage)
        }
        return
    }

    private fun updateBadge() {
        val view = rootView
        if (view != null) {
            val containerBadge = view.findViewById<View>(R.id.container_badge)
            val txtPersonalCount = view.findViewById<View>(R.id.txt_personal_count) as TextView
            showView(containerBadge)

            // Uses the same rules as the message blip: 100 shows "99+", and 0 or less hides the
            // badge.
            if (badgeCount > 99) {
                txtPersonalCount.text = "99+"
            } else if (badgeCount > 0) {
                txtPersonalCount.text = "" + badgeCount
            } else {
                hideView(containerBadge)
            }
        }

        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LimitHolder) {
        // The badge count is set directly from event.limit.
        badgeCount = event.limit
        updateBadge()
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FeedbackEvent) {
        badgeCount++
        updateBadge()
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BadgeResetEvent) {
        badgeCount = 0
        updateBadge()
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SubscriptionActivatedEvent) {
        val view = rootView
        if (view != null) {
            val markVip = view.findViewById<View>(R.id.personal_vip)
            hideView(markVip)
        }
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SubscriptionCancelledEvent) {
        val view = rootView

        // On cancellation the row is shown again only if vipState still reports BILLING and
        // restricted.
        if (view !== null && (vipState.tier ==
                        RestrictionManager.AccessTier.BILLING) &&
                vipState.isRestricted) {
            bindVipEntry(view)
        }

        return
    }

    companion object

    private fun shareApp() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"

            val app = ZodiacApp.instance.applicationContext
            // The link is share_link formatted with this package name, then "&", then share_idfa.
            // The message is share_text, a blank line and the link.
            val link = getString(R.string.share_link, app.packageName) + "&" + getString(R.string.share_idfa)
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n\n" + link)
            // Request code 9527 is the code onActivityResult matches.
            startActivityForResult(Intent.createChooser(intent, "Share using"), 9527)

            // The rating value goes up by 10 only once the chooser has started. Any exception
            // before this skips it and leads to the failure event and the toast instead.
            RatingPrefs.setRatingWill(RatingPrefs.getRatingWill() + 10)
        } catch (e: Exception) {
            val event = "error_ordinary_share_failure"
            Analytics.logEvent(event)

            val str = getString(R.string.can_not_share_app)
            Toast.makeText(requireContext(), str, Toast.LENGTH_SHORT).show()
        }

        return
    }
}
