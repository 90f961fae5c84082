/*
 * Immutable value: name, SKU, AccessPeriod, activation flag, and Float real and full.
 */
package com.mivelor.zodiac.model.billing

import unnamed.AccessPeriod

data class UnlimitedAccess (
    val name     : String,
    val sku      : String,
    val period   : AccessPeriod,
    val activated: Boolean,
    val real     : Float,
    val full     : Float
)
