/*
 * Builds a bottom bar view that switches between a read row of comment, like and Facebook-share
 * buttons and an edit row for writing a comment, reply or feedback. The constructor target (Post,
 * Poll, Comment or User) decides which controls appear and where submissions go. postComment opens
 * the editor with the stored draft for currentTarget, and DraftWatcher writes every edit back
 * under that target's key. submitComment sends the text, then onCommentPosted or the failure
 * callback restores the submit button. Likes persist in UserPrefs.liked by target key, share
 * results must be forwarded through onShareActivityResult, and the host hears about mode,
 * expansion and sent comments through the listener.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.animation.ObjectAnimator
import android.animation.ValueAnimator

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.Comment
import com.mivelor.zodiac.model.User
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.model.poll.Poll
import com.mivelor.zodiac.view.activity.ProfileActivity
import com.mivelor.zodiac.view.custom.ImeDetectiveEditText

/**
 * quietMode only suppresses the success toast after a comment is posted. darkTheme picks the
 * palette in init and the like-icon tint in setLikeIcon.
 */
class CommentBar(private val activity: ZodiacBaseActivity, private val target: Any,
                 private val darkTheme: Boolean,
                 private val listener: CommentBarListener,
                 quietMode: Boolean = false) : LinearLayout(activity) {

    private val editActionBar: ViewGroup
    private val readActionBar: ViewGroup
    private val commentInput: ImeDetectiveEditText
    private val editHeader: TextView
    private val submitButton: ImageView
    private val submitSpinner: ImageView
    private val commentButton: ViewGroup
    private val commentIcon: ImageView
    private val commentBadge: View
    private val commentCounter: TextView
    private val likeButton: ViewGroup
    private val likeIcon: ImageView
    private val likeBadge: View
    private val likeCounter: TextView
    private val facebookButton: ViewGroup
    private val facebookBadge: View
    private val facebookCounter: TextView
    private val expandIcon: ImageView
    protected val remote = ZodiacApp.api

    /**
     * The entity the next comment is attached to. It is the constructor target by default, or the
     * Comment passed to postComment when replying, so it can differ from target.
     */
    private var currentTarget: Any? = null

    /**
     * Share mode for the next show call. share resets it to NATIVE, and the error callback can
     * drop it to WEB once.
     */
    protected var mShareMode: ShareDialog.Mode = ShareDialog.Mode.NATIVE
    protected val vFacebookBadge: View get() = facebookBadge
    protected val vFacebookCounter: TextView get() = facebookCounter
    protected val vExpandIcon: ImageView get() = expandIcon

    /**
     * True between postComment and closeComposer, and read through isEditing.
     */
    protected var editing: Boolean = false
    protected var expanded: Boolean = false

    /**
     * Collapsed input height in pixels, used as the end point of collapse. It is captured after
     * the editor's first layout and stays 0 until postComment has run.
     */
    private var savedHeight: Int = 0
    /**
     * Pixel height the input grows to when expanded, computed once in init.
     */
    private val expandedHeight: Int
    private val quietMode: Boolean
    /**
     * Facebook CallbackManager that routes share-dialog results to the callbacks registered in
     * share. It only receives them through onShareActivityResult.
     */
    private val shareHelper = CallbackManager.Factory.create()

    enum class ActionType {
        COMMENT, LIKE, FACEBOOK
    }

    // Keeps the draft of the current comment target in sync with the input
    inner class DraftWatcher : DefaultTextWatcher {
        /**
         * Draft storage key of the current target. It is null until setMCommentTarget first finds
         * a key, and it stays unchanged when a later target yields none.
         */
        private var key: String? = null

        fun setDraftKey(draftKey: String?) {
            key = draftKey
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Empty text stores null rather than an empty string. Erasing the input, including the
            // setText("") calls in onCommentPosted and showMentionPrompt, therefore removes the
            // draft instead of keeping an empty one.
            if (s == null || s.isEmpty()) {
                remote.storage.queries.setDraft(key, null)
            } else {
                remote.storage.queries.setDraft(key, s.toString())
                val text = s.toString()
                // Only input that is a lone @ triggers the prompt; surrounding spaces are allowed,
                // as in " @ ", but "@bob" does not qualify. showMentionPrompt clears the input,
                // which re-enters this method with empty text and deletes the draft.
                if (text.trim() == "@" && target !is User) {
                    showMentionPrompt()
                }
            }
        }
    }

    private val textWatcher = DraftWatcher()

    init {
        this.quietMode = quietMode

        setBackgroundColor(AppUtils.getColor(R.color.colorPrimary))

        // Inflates with attachToRoot true, so the returned view is this bar and every lookup below
        // searches within it.
        val view = LayoutInflater.from(context).inflate(R.layout.cb_comment_bar, this, true)
        editActionBar = view.findViewById<ViewGroup>(R.id.bottom_actionbar_edit_mode)
        readActionBar = view.findViewById<ViewGroup>(R.id.bottom_actionbar_read_mode)
        commentInput = view.findViewById<ImeDetectiveEditText>(R.id.bottom_actionbar_comment_input)
        commentInput.addTextChangedListener(textWatcher)
        editHeader = view.findViewById<TextView>(R.id.bottom_actionbar_edit_header)
        submitButton = view.findViewById<ImageView>(R.id.bottom_actionbar_submit)
        submitSpinner = view.findViewById<ImageView>(R.id.bottom_actionbar_spinner)
        commentButton = view.findViewById<ViewGroup>(R.id.bottom_actionbar_comment)
        commentIcon = view.findViewById<ImageView>(R.id.bottom_actionbar_comment_icon)
        commentBadge = view.findViewById<View>(R.id.bottom_actionbar_comment_badge)
        commentCounter = view.findViewById<TextView>(R.id.bottom_actionbar_comment_counter)
        likeButton = view.findViewById<ViewGroup>(R.id.bottom_actionbar_like)
        likeIcon = view.findViewById<ImageView>(R.id.bottom_actionbar_like_icon)
        likeBadge = view.findViewById<View>(R.id.bottom_actionbar_like_badge)
        likeCounter = view.findViewById<TextView>(R.id.bottom_actionbar_like_counter)
        facebookButton = view.findViewById<ViewGroup>(R.id.bottom_actionbar_facebook)
        facebookBadge = view.findViewById<View>(R.id.bottom_actionbar_facebook_badge)
        facebookCounter = view.findViewById<TextView>(R.id.bottom_actionbar_facebook_counter)

        val editContainer = view.findViewById<View>(R.id.comment_bar_edit_container)
        val divider = view.findViewById<View>(R.id.bottom_actionbar_divider)
        val editFunctionArea = view.findViewById<View>(R.id.comment_bar_edit_function_area)
        val bg = view.findViewById<View>(R.id.comment_edit_background)
        val hint = view.findViewById<TextView>(R.id.bottom_actionbar_hint)

        // The dark theme uses the primary color behind the editor, a dark read row with no
        // divider, white icon tints and accent badges. The light branch uses gray and white
        // backgrounds, shows the divider, and uses gray icons and blue badges.
        if (darkTheme) {
            editContainer.setBackgroundColor(context.getColor(R.color.colorPrimary))
            readActionBar.setBackgroundColor(context.getColor(R.color.darkBackground))
            hide(divider)
            bg.background = context.getDrawable(R.drawable.rect_rounded_white_20dp)
            hint.setTextColor(context.getColor(R.color.colorPrimaryText))
            commentIcon.setColorFilter(context.getColor(R.color.white))
            likeIcon.setColorFilter(context.getColor(R.color.white))
            commentBadge.background = context.getDrawable(R.drawable.rect_oval_accent_shape)
            likeBadge.background = context.getDrawable(R.drawable.rect_oval_accent_shape)
            facebookBadge.background = context.getDrawable(R.drawable.rect_oval_accent_shape)
        } else {
            editContainer.setBackgroundColor(context.getColor(R.color.gray2))
            readActionBar.setBackgroundColor(context.getColor(R.color.white))
            show(divider)
            bg.background = context.getDrawable(R.drawable.rect_rounded_gray5_20dp)
            hint.setTextColor(context.getColor(R.color.colorDetailText))
            commentIcon.setColorFilter(context.getColor(R.color.colorGrayText))
            likeIcon.setColorFilter(context.getColor(R.color.colorGrayText))
            commentBadge.background = context.getDrawable(R.drawable.rect_oval_blue_shape)
            likeBadge.background = context.getDrawable(R.drawable.rect_oval_blue_shape)
            facebookBadge.background = context.getDrawable(R.drawable.rect_oval_blue_shape)
        }

        // Tapping anywhere in the collapsed input area opens the composer for the constructor
        // target.
        editFunctionArea.setOnClickListener({ view ->
            postComment()
        })


        // Replies and feedback have nothing to count or like, so all three action buttons are
        // hidden and only the hint differs. setActionActive can show them again.
        if (target is Comment) {
            hint.text = context.getString(R.string.reply_to, (target as Comment).author)
            hide(commentButton)
            hide(likeButton)
            hide(facebookButton)

        } else if (target is User) {
            hint.text = context.getString(R.string.leave_feedback)
            hide(commentButton)
            hide(likeButton)
            hide(facebookButton)

        } else {
            commentButton.setOnClickListener { view ->
                listener.onCommentClick()
            }

            likeButton.setOnClickListener { view ->
                like()
            }

            facebookButton.setOnClickListener { view ->
                share()
            }


            // Badges are hidden for zero counts. For example, a Post with comment_count 0 shows no
            // comment badge, while 12 shows the formatted count.
            val commentCount = when (target) {
                is Post -> target.comment_count
                is Poll -> target.comment_count
                else -> 0
            }

            if (commentCount == 0) {
                hide(commentBadge)

            } else {
                show(commentBadge)
                commentCounter.text = AppUtils.formatCount(commentCount)
            }


            val likeCount = when (target) {
                is Post -> target.like_count
                is Poll -> target.like_count
                else -> 0
            }

            if (likeCount > 0) {
                show(likeBadge)
                likeCounter.text = AppUtils.formatCount(likeCount)
            } else {
                hide(likeBadge)
            }

            // The filled icon is shown when this target's key is already in the persisted liked
            // set.
            setLikeIcon(UserPrefs.liked!!.contains(getTargetKey(target)))


            // Only posts carry a share count, so a Poll always leaves the Facebook badge hidden.
            val shareCount = if (target is Post) target.share_count else 0
            if (shareCount > 0) {
                show(facebookBadge)
                facebookCounter.text = AppUtils.formatCount(shareCount)
            } else {
                hide(facebookBadge)
            }
        }

        // Sets the draft key before any text is entered, so DraftWatcher writes under this target
        // from the start.
        setMCommentTarget(target)

        expandIcon = view.findViewById<ImageView>(R.id.bottom_actionbar_edit_expand_icon)

        val expandButton = view.findViewById<View>(R.id.bottom_actionbar_edit_expand)
        expandButton.setOnClickListener { view -> toggleExpanded() }

        // This is the height left below the status bar and title bar, minus 57dp. For example, a
        // 2000px screen with a 60px status bar, a 150px title bar and 57dp = 171px at density 3
        // gives 1619. The sum is a float because of getDimension, and toInt truncates it.
        expandedHeight = (AppUtils.getScreenHeight() -
                ZodiacApp.statusBarHeight -
                resources.getDimension(R.dimen.titlebar_size) -
                AppUtils.dpToPx(57f)).toInt()
    }

    /**
     * Switches the comment destination and the draft key together. A target without a key changes
     * currentTarget but leaves the previous draft key in place.
     */
    private fun setMCommentTarget(tgt: Any?) {
        currentTarget = tgt
        val key = getTargetKey(tgt)
        if (key != null) {
            textWatcher.setDraftKey(key)
        }
    }

    /**
     * Posts, polls and comments are keyed by their key field, and users by device_id. Any other
     * type logs an illegal-target exception and returns null, which callers treat as having no
     * key.
     */
    private fun getTargetKey(tgt: Any?): String? {
        return when (tgt) {
            is Post -> {
                tgt.key
            }
            is Poll -> {
                tgt.key
            }
            is Comment -> {
                tgt.key
            }
            is User -> {
                tgt.device_id
            }
            else -> {
                reportIllegalTarget()
                null
            }
        }
    }

    /**
     * Shows or hides one action button, independently of the choices made in init.
     */
    fun setActionActive(action: ActionType, active: Boolean) {
        when (action) {
            ActionType.COMMENT -> {
                if (active) {
                    show(commentButton)
                } else {
                    hide(commentButton)
                }
            }
            ActionType.LIKE -> {
                if (active) {
                    show(likeButton)
                } else {
                    hide(likeButton)
                }
            }
            ActionType.FACEBOOK -> {
                if (active) {
                    show(facebookButton)
                } else {
                    hide(facebookButton)
                }
            }
        }
    }

    /**
     * Liked uses the filled thumb and unliked uses the outline. In the dark theme both are tinted
     * white, so only the shape changes, while the light theme also switches between the darker
     * accent and gray.
     */
    private fun setLikeIcon(liked: Boolean) {
        if (liked) {
            likeIcon.setImageResource(R.drawable.ic_thumb_up_24dp)

            if (darkTheme) {
                likeIcon.setColorFilter(context.getColor(R.color.white))
            } else {
                likeIcon.setColorFilter(context.getColor(R.color.darkerAccentColor))
            }

        } else {
            likeIcon.setImageResource(R.drawable.ic_thumb_up_outline_24dp)

            if (darkTheme) {
                likeIcon.setColorFilter(context.getColor(R.color.white))
            } else {
                likeIcon.setColorFilter(context.getColor(R.color.colorGrayText))
            }
        }
    }

    /**
     * Likes only go one way: a key already in the set returns early, and nothing here removes one.
     */
    private fun like() {
        val key = getTargetKey(target)
        if (key != null) {
            // Copies the set so the change is applied by assigning a new set, not by mutating the
            // one UserPrefs returned.
            val liked = UserPrefs.liked!!.toMutableSet()
            if (liked.contains(key)) {
                return
            }

            //@Note: target is already checked valid
            setLikeIcon(true)

            // The key is added to a copy of the set from UserPrefs, which is then written back to
            // UserPrefs.liked, so the like survives restarts.
            liked.add(key)
            UserPrefs.liked = liked

            // For posts, the local count is raised, the server is told, an ApiKeyHolder event is
            // posted and the cached copy in ArticleStore is replaced. Polls get the same count and
            // server steps with an AccessKeyHolder event but no store update. Both add 5 to the
            // rating will.
            if (target is Post) {
                target.like_count = target.like_count + 1
                likeCounter.text = AppUtils.formatCount(target.like_count)
                remote.settings.likePost(key)

                EventBus.getDefault().post(ApiKeyHolder(key))
                ArticleStore.updatePost(target)

                Analytics.logEvent("action_post_like")

                RatingPrefs.setRatingWill(RatingPrefs.getRatingWill() + 5)
            } else if (target is Poll) {
                target.like_count = target.like_count + 1
                likeCounter.text = AppUtils.formatCount(target.like_count)
                remote.preferences.listLoader.likePoll(key)

                EventBus.getDefault().post(AccessKeyHolder(key))

                Analytics.logEvent("action_poll_like")

                RatingPrefs.setRatingWill(RatingPrefs.getRatingWill() + 5)
            } else {
                reportIllegalTarget()
            }
        }
    }

    /**
     * Only posts can be shared; other targets return before anything is logged.
     */
    fun share() {
        if (target !is Post) {
            return
        }

        val bundle = Bundle()
        bundle.putString("key", target.key)
        Analytics.logEvent("action_post_share", bundle)

        val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(PostSession.shareUrl(target)))
                .build()

        // A new dialog and callback are created for each share, so the error fallback reuses this
        // call's content and dialog.
        val shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(shareHelper, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result?) {
                showToast(R.string.share_success)

                Analytics.logEvent("action_post_share_success")

                // Shows share_count + 1 without changing target.share_count, so a count of 4
                // appears as 5. The review prompt follows 500 ms later.
                show(vFacebookBadge)
                vFacebookCounter.text = AppUtils.formatCount(target.share_count + 1)

                remote.settings.sharePost(target.key)

                RatingPrefs.setRatingWill(RatingPrefs.getRatingWill() + 5)

                AppUtils.postDelayed(500, {
                    ReviewPrompter.prompt(activity)
                })
            }

            override fun onCancel() {
                Analytics.logEvent("action_post_share_cancel")
            }

            override fun onError(error: FacebookException?) {
                // demote the native mode to web mode
                if (mShareMode == ShareDialog.Mode.NATIVE) {
                    mShareMode = ShareDialog.Mode.WEB
                    shareDialog.show(content, mShareMode)
                } else {
                    showToast(R.string.share_failed)
                    if (error != null) {
                        Analytics.logException(error)
                    }
                }
            }
        })

        // Each share starts in native mode again, even after an earlier fallback to web.
        mShareMode = ShareDialog.Mode.NATIVE
        shareDialog.show(content, mShareMode)
    }

    /**
     * When replyTo is given, it becomes the comment destination and sets the header; otherwise the
     * constructor target is used.
     */
    fun postComment(replyTo: Comment? = null) {
        // Shows a one-time hint to users without a valid token, skipped for feedback. The flag is
        // set before the dialog, so the delayed retry from the continue button passes this check
        // and opens the composer.
        if (!ImageLoader.hasValidToken() && !AppPrefs.instance.hasSawCommentHint() && target !is User) {
            AppPrefs.instance.setSawCommentHint(true)
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_comment_hint, null) as LinearLayout

            val textView = view.findViewById<TextView>(R.id.username_warning_text)
            textView.setText(ImageLoader.getDisplayName())

            // The positive button opens ProfileActivity with enter_mode EDIT instead of composing.
            // The dialog cannot be dismissed without choosing a button.
            AppUtils.showDialog(activity, cancelable = false, positiveTxtRes = R.string.register_and_comment, positiveCallback = {
                val bundle = Bundle()
                bundle.putString("enter_mode", "EDIT")
                activity.navigateWithParams(ProfileActivity::class.java, bundle)

            }, negativeTxtRes = R.string.continue_comment, negativeFn = {
                AppUtils.postDelayed(300, {
                    postComment(replyTo)
                })

            }, content = view)

            return
        }

        if (replyTo != null) {
            setMCommentTarget(replyTo)
            editHeader.text = context.getString(R.string.reply_to, replyTo.author)
        } else {
            setMCommentTarget(target)
            editHeader.text = when (target) {
                is Comment -> {
                    context.getString(R.string.reply_to, (target as Comment).author)
                }
                is User -> {
                    context.getString(R.string.leave_feedback)
                }
                else -> {
                    context.getString(R.string.comment_to_post)
                }
            }
        }

        // Collapses instantly to savedHeight, so a reopened composer starts at normal size.
        if (expanded) {
            collapse(animated = false)
        }

        editing = true

        // Loads the draft of the effective target, which for a reply is the replied-to comment
        // rather than the bar's own target.
        var draft = remote.storage.queries.getDraft(getTargetKey(currentTarget))
        if (draft != null) {
            // Unless the draft ends in a line break, surrounding whitespace is trimmed and one
            // space appended, so "  hi there  " becomes "hi there " while "hi\n" is kept as is.
            // Reading the last character relies on a non-null draft having at least one character.
            val l = draft[draft.length - 1]
            if (l != '\n' && l != '\r') {
                draft = draft.trim() + " "
            }
            // setText fires DraftWatcher, which stores the normalized text back under the same
            // key.
            commentInput.setText(draft)

            // Moves the cursor to the end; any exception from setSelection is swallowed.
            try {
                commentInput.setSelection(draft.length)
            } catch (e: Exception) { }

        } else {
            commentInput.setText("")
        }

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        commentInput.requestFocus()
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT)
        // Pressing back while the keyboard is up closes the composer and consumes the event. The
        // listener removes itself, and each postComment installs a fresh one.
        commentInput.setKeyPreImeListener { keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                commentInput.setKeyPreImeListener(null)
                closeComposer()
                true
            } else {
                false
            }
        }

        hide(readActionBar)
        show(editActionBar)

        submitButton.setOnClickListener { view ->
            submitComment()
        }

        listener.onComposeChanged(true)

        // Records the collapsed height after layout. A zero height falls back to 45dp; otherwise
        // only the first measured height is kept, so later opens do not overwrite it.
        AppUtils.onLayoutReady(commentInput, {
            val height = commentInput.height
            if (height == 0) {
                savedHeight = AppUtils.dpToPx(45f)
            } else if (savedHeight == 0) {
                savedHeight = height
            }
        })
    }

    /**
     * Leaves the input text and stored draft untouched, so reopening the composer restores them.
     */
    fun closeComposer() {
        editing = false

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        commentInput.clearFocus()
        imm.hideSoftInputFromWindow(commentInput.windowToken, 0)

        hide(editActionBar)
        show(readActionBar)

        listener.onComposeChanged(false)
    }

    fun isEditing(): Boolean {
        return editing
    }

    private fun submitComment() {
        // Trims before checking, so whitespace-only input counts as empty and the sent text has no
        // outer spaces.
        val content = commentInput.text?.trim() ?: ""
        if (content.isBlank()) {
            if (target is User) {
                showToast(R.string.empty_feedback_error)
            } else {
                showToast(R.string.empty_comment_error)
            }
            return
        }

        // For a Comment target, the send key is the comment's target field, not its own key. The
        // replied-to entity travels separately as currentTarget.
        val key = if (target is Comment) target.target else getTargetKey(target)

        // A missing or empty key shows an error and closes the composer without sending.
        if (key == null || key.isEmpty()) {
            if (target is User) {
                showToast(R.string.invalid_feedback_error)
            } else {
                showToast(R.string.invalid_compose_error)
            }
            closeComposer()
            return
        }

        // Disabling the button blocks double submits. The network call starts only after the 200
        // ms fade ends, while the spinner below starts right away.
        submitButton.isEnabled = false
        val sequence = AnimationSequence()
        sequence.add(ObjectAnimator.ofFloat(submitButton, "alpha", 1f, 0f))
        sequence.setDuration(200)
        sequence.start {
            if (target is User) {
                // Feedback for a User goes through a separate remote call. On failure, both paths
                // reset the button and keep the text so the user can retry.
                remote.timers.send(content.toString(), { feedback -> onCommentPosted(feedback) }, {
                    showToast(R.string.commit_error)
                    resetSubmitButton()
                })

            } else {
                // A reply inherits the type of the post or poll that its parent comment belongs
                // to.
                val type: PostType? = when (target) {
                    is Post -> PostType.ARTICLE
                    is Poll -> PostType.POLL
                    is Comment -> target.target_type
                    else -> null
                }

                remote.storage.actions.sendComment(key, content.toString(), type, currentTarget, {
                    comment -> onCommentPosted(comment)
                }, {
                    showToast(R.string.commit_error)
                    resetSubmitButton()
                })
            }
        }

        val animation = AnimationUtils.loadAnimation(context, R.anim.circular_progress_bar)
        submitSpinner.startAnimation(animation)
        submitSpinner.visibility = View.VISIBLE
    }

    /**
     * Clearing the input first also clears the stored draft through DraftWatcher, before the
     * composer closes.
     */
    private fun onCommentPosted(entity: Any) {
        commentInput.setText("")
        resetSubmitButton()
        closeComposer()

        if (entity is Comment) {
            if (!quietMode) {
                AppUtils.postDelayed(200, {
                    showToast(R.string.commit_success)
                })
            }

            // Adds one to the comment count of the matching Post or Poll if one is returned; other
            // types are left alone. A PollDeletedEvent carrying entity.target is then posted.
            when (entity.target_type) {
                PostType.ARTICLE -> {
                    val face = remote.settings.getPost(entity.target)
                    if (face != null) {
                        face.comment_count = face.comment_count + 1
                    }
                }
                PostType.POLL -> {
                    val poll = remote.preferences.queryApi.getPoll(entity.target)
                    if (poll != null) {
                        poll.comment_count = poll.comment_count + 1
                    }
                }
                else -> { }
            }

            EventBus.getDefault().post(PollDeletedEvent(entity.target))
        }


        // Called for every successful entity, comments and feedback alike.
        listener.onCommentSent(entity)
    }

    /**
     * Undoes what submitComment set: stops the spinner, restores the alpha and re-enables the
     * button.
     */
    private fun resetSubmitButton() {
        submitSpinner.clearAnimation()
        hide(submitSpinner)
        submitButton.alpha = 1f
        submitButton.isEnabled = true
        show(submitButton)
    }

    /**
     * Parses the shown count and adds one, so "7" becomes "8". Text that is not a plain integer,
     * including an empty counter, is replaced by "1".
     */
    fun incrementCommentCounter() {
        show(commentBadge)
        try {
            var counter = Integer.parseInt(commentCounter.text.toString())
            counter++
            commentCounter.text = "" + counter

        } catch (e: Exception) {
            commentCounter.text = "1"
        }
    }

    /**
     * The listener hears about expansion before the animation starts, but about collapse only
     * after it finishes.
     */
    private fun toggleExpanded() {
        if (expanded) {
            collapse({ listener.onExpandChanged(false) })
        } else {
            listener.onExpandChanged(true)
            expand()
        }
    }

    private fun expand() {
        expanded = true

        expandIcon.setImageResource(R.drawable.ic_collapse_24dp)

        // Measures the input at its container's width with unbounded height to get its natural
        // height. The 600 ms animation starts from that height.
        val container = commentInput.parent as View
        val parentWidth = container.width
        commentInput.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        val originalHeight = commentInput.measuredHeight
        val valueAnimator = ValueAnimator.ofInt(originalHeight, expandedHeight)
        valueAnimator.addUpdateListener({ valueAnimator ->
            AppUtils.setSize(commentInput, height = valueAnimator.animatedValue as Int)
        })
        valueAnimator.duration = 600
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.start()
    }

    /**
     * Animates from expandedHeight to savedHeight, not from the current height; without animation
     * the size is set at once. In both cases, callback runs once the height is final.
     */
    private fun collapse(callback: () -> Unit = {}, animated: Boolean = true) {
        expanded = false
        expandIcon.setImageResource(R.drawable.ic_expand_24dp)

        if (animated) {
            val sequence = AnimationSequence()
            val valueAnimator = ValueAnimator.ofInt(expandedHeight, savedHeight)
            valueAnimator.addUpdateListener({ valueAnimator ->
                AppUtils.setSize(commentInput, height = valueAnimator.animatedValue as Int)
            })
            sequence.setDuration(400)
            sequence.setInterpolator(DecelerateInterpolator())
            sequence.add(valueAnimator)
            sequence.start { callback() }
        } else {
            AppUtils.setSize(commentInput, height = savedHeight)
            callback()
        }
    }

    /**
     * The activity has to forward its result here for share's callbacks to fire.
     */
    fun onShareActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        shareHelper.onActivityResult(requestCode, resultCode, data)
    }

    protected fun showToast(message: Int) {
        Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show()
    }

    /**
     * Logs an exception to analytics without throwing.
     */
    private fun reportIllegalTarget() {
        Analytics.logException(IllegalArgumentException("illegal target"))
    }

    /**
     * Uses GONE, so hidden views take no layout space.
     */
    protected fun hide(v: View) {
        v.visibility = View.GONE
    }

    protected fun show(v: View) {
        v.visibility = View.VISIBLE
    }

    /**
     * Clearing the text runs DraftWatcher with empty input and removes the draft, before the
     * composer closes and the dialog appears.
     */
    protected fun showMentionPrompt() {
        commentInput.setText("")
        closeComposer()

        AppUtils.showDialog(activity, message = context.getString(R.string.mention_not_supported))
    }
}
