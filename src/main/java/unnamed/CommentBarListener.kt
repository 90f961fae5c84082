package unnamed

/**
 * What a CommentBar tells its screen. Every method has an empty default, so a screen writes only
 * the ones it needs.
 */
interface CommentBarListener {

    /** The comment button of the read bar was tapped. */
    fun onCommentClick() {
    }

    /** The composer opened (true) or closed (false). */
    fun onComposeChanged(editing: Boolean) {
    }

    /** A comment or feedback was sent; content is the Comment or Feedback the server accepted. */
    fun onCommentSent(content: Any) {
    }

    /** The input was expanded to full height (true) or collapsed (false). */
    fun onExpandChanged(expanded: Boolean) {
    }
}
