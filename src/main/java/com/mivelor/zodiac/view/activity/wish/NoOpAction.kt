/*
 * Shared empty action for callers that require a no-argument callback.
 */
package com.mivelor.zodiac.view.activity.wish

val NoOpAction : () -> Unit =  {}
