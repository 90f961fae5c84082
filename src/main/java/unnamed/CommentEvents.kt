package unnamed

import com.mivelor.zodiac.model.Comment

/**
 * A comment was added to the post or poll with this key (CommentBar posts it once the server has
 * taken the comment), so screens showing that target raise its comment count.
 */
class PollDeletedEvent(val key: String)

/** A page of comments of the target with this key came in; comments holds the new ones only. */
class CommentsLoadedEvent(val key: String, val comments: Array<Comment>)

/** Loading a page of comments of the target with this key failed. */
class CommentsLoadFailedEvent(val key: String)

/** The user liked this comment and the server took the like. */
class CommentLikedEvent(val comment: Comment)

/** This comment changed (a reply was added or it was liked); lists showing it bind it again. */
class CommentUpdatedEvent(val comment: Comment)
