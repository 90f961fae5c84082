/*
 * Holds one poll answer; because vote is mutable, equality changes as it changes.
 */
package com.mivelor.zodiac.model.poll

data class Option(
    val id: Int,
    val text: String,
    var vote: Int
)
