package unnamed;

/**
 * Posted after a gallery image tap has hidden the tip; the gallery tip is then marked as seen.
 */
public final class TipsDismissedEvent {}
