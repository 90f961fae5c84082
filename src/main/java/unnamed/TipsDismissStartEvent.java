package unnamed;

/**
 * Posted when a gallery image is tapped, before its tip is hidden.
 */
public final class TipsDismissStartEvent {}
