package unnamed

/** The app's feature modules (and articles), as the download gate and the exit ads know them. */
enum class ModuleType {
    /**
     * FortuneGateActivity checks one of these with ModuleImageCache before it opens a module
     * screen.
     */
    ARTICLE, COMPATIBLE, COOKIE, MAGIC8, PALM, TAROT, WISHING
}
