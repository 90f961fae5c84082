package unnamed;

/**
 * Posted when the palm result card slides down, so the photo background moves back down. Carries no state.
 */
public final class BackgroundDownEvent {}
