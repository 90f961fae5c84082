package com.mivelor.zodiac.model.horoscope

import java.util.Date

/**
 * The month field holds a full Date, not a month number. Equality compares that exact instant, so
 * two dates within one month differ.
 */
data class MonthPrediction(
    val month: Date,
    val general: String, // general prediction
    val wellness: String, // wellness prediction
    val career: String, // career prediction
    val love: String, // love prediction
    val planets: String,
    val love_single: String, // prediction for singles
    val love_couple: String, // prediction for couples
    val copyright: String,
    val data_source: String,
    val money: String // money prediction
)
