/**
 * Names two orientations, horizontal and vertical, with no fields or behavior.
 */
public enum Direction {
    HORIZONTAL,
    VERTICAL
}
