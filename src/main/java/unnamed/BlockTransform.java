package unnamed;

/**
 * One step over a block. An implementation overrides one of the two methods; each name runs it.
 */
interface BlockTransform {

    /**
     * At least one method must be overridden, or the two defaults call each other without end.
     */
    default void transform(byte[] input, byte[] output) {
        process(input, output);
    }

    default void process(byte[] input, byte[] output) {
        transform(input, output);
    }
}
