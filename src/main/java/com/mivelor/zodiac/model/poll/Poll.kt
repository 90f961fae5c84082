/*
 * Holds a poll's display text, online and offline dates, answer options and mutable counts;
 * question may be null.
 */
package com.mivelor.zodiac.model.poll

import java.util.Date

data class Poll(
    val key: String,
    val banner: String,
    val title: String,
    val description: String,
    val question: String?,
    val author: String,
    val avatar: String,
    val online: Date,
    val offline: Date,
    val options: List<Option>,
    var comment_count: Int,
    var like_count: Int,
    var vote_count: Int,
    val zodiac_poll: Boolean
)
