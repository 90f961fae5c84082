/*
 * A second empty no-argument action, behaving the same as NoOpAction.
 */
package com.mivelor.zodiac.view.activity.wish

val NoOpAction2 : () -> Unit = {}
