package unnamed;

/** Posted when a module's images finished downloading, so the feature grid rebinds its cards. */
public final class ModuleRefreshEvent {
}
