/*
 * Data class for an article post, holding cover and title styling, its ordered Paragraph blocks,
 * engagement counters and author details.
 */
package com.mivelor.zodiac.model.article

/**
 * title and the like, share and comment counts are var, so they change in place, and data-class
 * equality and hashCode follow them; ad_place, view_count, like_count and share_count default to 1
 * when omitted.
 */
data class Post(val key: String,
                val cover_style: String,
                val cover_image_1: String?,
                val cover_image_2: String?,
                val cover_image_3: String?,
                val banner: String,
                var title: String,
                val title_text_size: Float,
                val title_text_color: String,
                val subtitle: String?,
                val subtitle_text_size: Float?,
                val subtitle_text_color: String?,
                val paragraphs: List<Paragraph>,
                val ad_place: Int = 1,
                val view_count: Int = 1,
                var like_count: Int = 1,
                var share_count: Int = 1,
                val author: String?,
                val avatar: String?,
                val available: String?,
                val gallery: Boolean,
                val preview_title_1: String,
                val preview_title_2: String,
                val primary_title: String,
                var comment_count: Int) {
}
