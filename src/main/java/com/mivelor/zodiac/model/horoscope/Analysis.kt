/*
 * Immutable analysis of eight String fields; equality and copy work field by field.
 */
package com.mivelor.zodiac.model.horoscope

data class Analysis (
    val strengths: String,
    val weaknesses: String,
    val likes: String,
    val dislikes: String,
    val compatible: String,
    val summary: String,
    val male: String,
    val female: String
)
