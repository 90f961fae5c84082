/*
 * Immutable value pairing a name and SKU with a Float price.
 */
package com.mivelor.zodiac.model.billing

data class BillingProduct (
    val name : String,
    val sku : String,
    val price: Float
)
