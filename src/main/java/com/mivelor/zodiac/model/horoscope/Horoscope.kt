package com.mivelor.zodiac.model.horoscope

/**
 * Each period is nullable and independent, so any subset may be present. Readers must handle null
 * for every field, and an all-null instance is valid.
 */
data class Horoscope(
    // predicted data for today
    val today: DailyPrediction?,
    // predicted data for tomorrow
    val tomorrow: DailyPrediction?,
    // predicted data for a week
    val week: WeekPrediction?,
    // predicted data for a month
    val month: MonthPrediction?,
    // predicted data for a year
    val year: YearPrediction?,
    // analysis data
    val analysis: Analysis?
)
