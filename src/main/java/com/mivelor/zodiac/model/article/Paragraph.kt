/*
 * Immutable article block; every field is nullable, so one paragraph may carry any mix of heading,
 * body text and image, each with its own styling.
 */
package com.mivelor.zodiac.model.article

data class Paragraph(
    val head: String?,
    val head_text_size: Float?,
    val head_text_color: String?,
    val body: String?,
    val body_text_size: Float?,
    val body_text_color: String?,
    val image: String?,
    val image_type: String?,
    val image_width: Int?,
    val image_height: Int?
) {
}
