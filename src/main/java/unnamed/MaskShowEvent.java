package unnamed;

/**
 * Posted when the gallery's comment composer opens: the image pages fade in their mask.
 */
public final class MaskShowEvent {}
