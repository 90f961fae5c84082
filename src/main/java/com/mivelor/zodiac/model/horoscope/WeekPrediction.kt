/*
 * Holds one week's horoscope texts, split by topic, for the span between the start and stop dates,
 * plus attribution fields.
 */
package com.mivelor.zodiac.model.horoscope

import java.util.Date

data class WeekPrediction(
    val date_start: Date,
    val date_stop: Date,
    val general: String,
    val wellness: String,
    val career: String,
    val love: String,
    val planets: String,
    val love_single: String,
    val love_couple: String,
    val copyright: String,
    val data_source: String,
    val money: String
)
