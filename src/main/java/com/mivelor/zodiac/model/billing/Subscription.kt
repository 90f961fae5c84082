/*
 * Immutable value with name, SKU, price, and string period, trial, grace.
 */
package com.mivelor.zodiac.model.billing

data class Subscription(
    val name  : String,
    val sku   : String,
    val price : Float,
    val period: String,
    val trial : String,
    val grace : String,
)
