/*
 * The four corners a queue can pass to native slots as its choice position; AdQueue defaults to
 * TOP_LEFT.
 */
package unnamed;

public enum ChoicePosition {
    TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
}
