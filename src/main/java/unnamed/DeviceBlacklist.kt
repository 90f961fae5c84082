package unnamed

/**
 * Devices, by manufacturer and model, on which the wish fountain runs its entrance overlay instead
 * of drawing its background. No device is listed in this build.
 */
class DeviceBlacklist private constructor() {

    /**
     * The map is empty on every call, so no device takes the overlay path.
     */
    fun getBlacklist(): Map<String, Set<String>> = emptyMap()

    companion object {
        @JvmStatic
        val instance = DeviceBlacklist()
    }
}
