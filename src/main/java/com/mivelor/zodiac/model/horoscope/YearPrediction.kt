/*
 * Holds one year's horoscope texts by topic, keyed by integer year.
 */
package com.mivelor.zodiac.model.horoscope

data class YearPrediction(
    val year: Int,
    val general: String,
    val career: String,
    val love_single: String,
    val love_couple: String,
    val copyright: String
)
