package unnamed

import com.mivelor.zodiac.model.Feedback

/** "Mark all read" in the inbox: the unread message count drops to zero. */
class UnreadClearEvent

/** The feedback thread was read: the unread feedback count drops to zero. */
class BadgeResetEvent

/** The profile was synced with the backend (see ZodiacApp.syncAccount). */
class ProfileRefreshEvent

/** The feedback thread arrived from the backend. */
class FeedbackLoadedEvent(val feedbacks: Array<Feedback>)

/** The feedback thread could not be loaded. */
class FeedbackErrorEvent
