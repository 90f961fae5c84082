package unnamed;

/** Posted when the module download screen opens. */
public final class DownloadStartEvent {
}
