/*
 * Holds one message tied to an origin comment and its source post; reply and like fields may be
 * null, and only read can change.
 */
package com.mivelor.zodiac.model

import java.util.Date
import unnamed.MessageType
import unnamed.PostType

data class Message(
	val id: Int,

	val type: MessageType,

	val from: User,

	val reply: Comment?,
	val like_count: Int?,
	val like_users: List<User>?,

	val origin: Comment,

	val source_type: PostType,
	val source_key: String,
	val source_title: String,
	val source_banner: String,

	val timestamp: Date,
	var read: Boolean
)
