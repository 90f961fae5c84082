package com.mivelor.zodiac.model.horoscope

import java.util.Date

/**
 * Data class, so equality, hashCode and copy cover every field, including the ratings. Lucky
 * numbers and the colour code stay plain strings, never parsed or checked here.
 */
data class DailyPrediction(
    val date: Date,
    val general: String, // general prediction
    val wellness: String, // wellness prediction
    val career: String, // career prediction
    val love: String, // love prediction
    val planets: String,
    val match_love: String, // love compatibility
    val match_friendship: String, // friendship compatibility
    val match_career: String, // career compatibility
    val lucky_numbers: String,
    val lucky_color_name: String,
    val lucky_color_code: String,
    val rating_sex: Int,
    val rating_vibe: Int,
    val rating_hustle: Int,
    val rating_success: Int,
    val copyright: String,
    val data_source: String,
    val money: String // money prediction
)
