/*
 * Runnable that asks ModuleImageCache to download titlebar_bg_personal.png, passing 2.
 */
package com.mivelor.zodiac.view.activity

import unnamed.ModuleImageCache

internal object TitlebarBackgroundLoader : Runnable {
    override fun run() { ModuleImageCache.INSTANCE.downloadModule("titlebar_bg_personal.png", 2) }
}
