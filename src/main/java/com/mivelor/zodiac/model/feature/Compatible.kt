/*
 * Immutable compatibility result; being a data class, it compares and copies by its fields.
 */
package com.mivelor.zodiac.model.feature

/**
 * Seven text sections, each with a same-prefix Int rating.
 */
data class Compatible (
    val summary_text: String,
    val emotions_text: String,
    val communication_text: String,
    val values_text: String,
    val trust_text: String,
    val sexual_text: String,
    val activities_text: String,
    val summary_rate: Int,
    val emotions_rate: Int,
    val communication_rate: Int,
    val values_rate: Int,
    val trust_rate: Int,
    val sexual_rate: Int,
    val activities_rate: Int
)
