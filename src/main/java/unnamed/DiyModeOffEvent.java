package unnamed;

/**
 * Posted when the DIY drawing is confirmed and the palm scan leaves DIY mode. Carries no state.
 */
public final class DiyModeOffEvent {}
