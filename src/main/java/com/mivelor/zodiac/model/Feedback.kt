/*
 * Holds one feedback entry; user and timestamp may be null, and only read can change.
 */
package com.mivelor.zodiac.model

import java.util.Date
import unnamed.FeedbackSource

data class Feedback(
	val id: Int,
	val user: User?,
	val source: FeedbackSource,
	val content: String,
	val timestamp: Date?,
	var read: Boolean
)
