package unnamed;

/** Posted when a fortune cookie is opened. */
public final class CookieOpenedEvent {
}
