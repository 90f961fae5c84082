package com.mivelor.zodiac.model.billing

import java.util.Date

import unnamed.CoinType
import unnamed.Zodiac

/**
 * Two wishes are equal whenever their keys match, even if like counts or content differ; like
 * stays mutable since it is outside equality.
 */
data class Wish(val key: String, val timestamp: Date, val coin: CoinType, val author : String, val avatar: String, val zodiac: Zodiac, val content: String, var like: Int, val device_id: String?) {
    // Only the part of the key before the first '_' is shown
    override fun toString(): String = "Wish#${key.takeWhile { it != '_' }}"

    override fun equals(other: Any?): Boolean {
        // The is check already rejects null, so the null test never changes the result.
        return if (other != null && other is Wish) {
            key == other.key
        } else {
            false
        }
    }

    // Must agree with equals, which compares the key only
    override fun hashCode(): Int {
        return key.hashCode()
    }

}
