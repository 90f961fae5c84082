package unnamed;

/**
 * Posted when the palm scan switches to DIY (draw the lines yourself) mode. Carries no state.
 */
public final class DiyModeOnEvent {}
