package com.mivelor.zodiac.model

import com.mivelor.zodiac.ZodiacApp
import java.util.Comparator
import java.util.Date
import unnamed.PostType

data class Comment(
	val key: String,

	val target: String,
	val timestamp: Date,

	val author: String,
	val avatar: String?,
	val gender: String?,

	val firebase_token: String?,
	val facebook_id: String?,

	val zodiac: String,

	var content: String,

	var activated: Boolean,
	var like_count: Int,

	val device_id: String?,

	val target_type: PostType?,

	val parent: Comment?,
	val replies: MutableList<Comment>,

	var fresh: Boolean = false
) {
    /**
     * Walks up the parent chain; the top comment looks itself up by key in the comment store and
     * returns the stored comment, or itself if none is stored.
     */
    fun getRootComment(): Comment {
        parent?.getRootComment()?.let {
            return it
        }
        ZodiacApp.api.storage.queries.getComment(key)?.let {
            return it
        }
        return this
    }

	override fun toString(): String {
		// Shows only the text after the last underscore; a key without one is shown whole.
		return "Comment#" + key.split('_').last()
	}

	/**
	 * Two comments are equal when their keys match, whatever their other fields hold.
	 */
	override fun equals(other: Any?): Boolean {
		if (other == null) return false
		if (other !is Comment) return false
		return other.key == key
	}

	/**
	 * Matches equals; the generated one would walk parent and replies, which point at each other.
	 */
	override fun hashCode(): Int = key.hashCode()

	companion object {
		/**
		 * Newest first; comments with the same timestamp put more likes first.
		 */
		val sortByTime: Comparator<Comment> = compareByDescending<Comment> {
			it.timestamp
		}.thenByDescending {
			it.like_count
		}

		/**
		 * Fresh comments first, then most liked, then newest.
		 */
		val sortByLike: Comparator<Comment> = compareByDescending<Comment> {
			it.fresh
		}.thenByDescending {
			it.like_count
		}.thenByDescending {
			it.timestamp
		}
	}
}
