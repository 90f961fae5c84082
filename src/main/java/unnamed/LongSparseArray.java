/*
 * Maps long keys to values in two parallel arrays sorted by key, searched with
 * ArrayUtils.binarySearch over the first count slots. Removal only marks a slot with the DELETED
 * sentinel and sets garbage. gc squeezes marked slots out before any index-based read and before
 * the arrays grow, and put may reuse a marked slot in place.
 */
package unnamed;

public class LongSparseArray<E> implements Cloneable {
    /**
     * Sentinel for removed entries, compared by identity so no stored value can match it.
     */
    private static final Object DELETED = new Object();
    private int count;
    private boolean garbage = false;
    private long[] keys;
    private E[] values;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return a();
    }

    /**
     * Capacity 0 shares ArrayUtils' empty arrays; the first insert then grows them.
     */
    public LongSparseArray(int initialCapacity) {
        if (initialCapacity == 0) {
            this.keys = ArrayUtils.EMPTY_LONG_ARRAY;
            this.values = (E[]) ArrayUtils.EMPTY_OBJECT_ARRAY;
            return;
        }
        int capacity = ArrayUtils.alignedLongSize(initialCapacity);
        this.keys = new long[capacity];
        this.values = (E[]) new Object[capacity];
    }

    public LongSparseArray() {
        this(10);
    }

    /**
     * Copies both arrays, so changes to the copy leave this instance alone, while the values
     * themselves are shared. super.clone cannot fail here because the class implements Cloneable.
     */
    public LongSparseArray<E> a() {
        try {
            LongSparseArray<E> clone = (LongSparseArray) super.clone();
            clone.keys = (long[]) this.keys.clone();
            clone.values = (E[]) ((Object[]) this.values.clone());
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public E get(long key) {
        return get(key, null);
    }

    /**
     * A key still present but marked DELETED counts as missing: after c(5), get(5, x) returns x.
     */
    public E get(long key, E valueIfKeyNotFound) {
        int i = ArrayUtils.binarySearch(this.keys, this.count, key);
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        }
        return this.values[i];
    }

    @Deprecated
    public void delete(long key) {
        c(key);
    }

    /**
     * Marks the slot without shifting, so count is unchanged until gc; an absent or already
     * removed key changes nothing.
     */
    public void c(long key) {
        int i = ArrayUtils.binarySearch(this.keys, this.count, key);
        if (i >= 0 && this.values[i] != DELETED) {
            this.values[i] = (E) DELETED;
            this.garbage = true;
        }
    }

    /**
     * index is a raw slot; it matches keyAt and valueAt indexes only while no gc is pending.
     */
    public void removeAt(int index) {
        if (this.values[index] != DELETED) {
            this.values[index] = (E) DELETED;
            this.garbage = true;
        }
    }

    // Compacts the arrays by dropping entries marked as deleted.
    private void gc() {
        int n = this.count;
        int i = 0;
        long[] keyArray = this.keys;
        E[] valueArray = this.values;
        // Example: keys [1,3,4] with values [A,DELETED,C] become [1,4] and [A,C], count 2; vacated
        // value slots are nulled.
        for (int i2 = 0; i2 < n; i2++) {
            E val = valueArray[i2];
            if (val != DELETED) {
                if (i2 != i) {
                    keyArray[i] = keyArray[i2];
                    valueArray[i] = val;
                    valueArray[i2] = null;
                }
                i++;
            }
        }
        this.garbage = false;
        this.count = i;
    }

    public void put(long key, E value) {
        int i = ArrayUtils.binarySearch(this.keys, this.count, key);
        if (i >= 0) {
            this.values[i] = value;
            return;
        }
        int i2 = ~i;
        // If the insertion point i2 holds DELETED, the key is written there with no shift: the key
        // before it is smaller and the marked one is larger, so order holds.
        if (i2 >= this.count || this.values[i2] != DELETED) {
            if (this.garbage && this.count >= this.keys.length) {
                gc();
                // gc moves entries, so the insertion point is searched again.
                i2 = ~ArrayUtils.binarySearch(this.keys, this.count, key);
            }
            if (this.count >= this.keys.length) {
                int n = ArrayUtils.alignedLongSize(this.count + 1);
                long[] nkeys = new long[n];
                E[] nvalues = (E[]) new Object[n];
                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
                this.keys = nkeys;
                this.values = nvalues;
            }
            // Example: keys [2,5,9] and put(7) give insertion point 2; 9 moves to slot 3 and 7
            // lands in slot 2.
            if (this.count - i2 != 0) {
                System.arraycopy(this.keys, i2, this.keys, i2 + 1, this.count - i2);
                System.arraycopy(this.values, i2, this.values, i2 + 1, this.count - i2);
            }
            this.keys[i2] = key;
            this.values[i2] = value;
            this.count++;
            return;
        }
        this.keys[i2] = key;
        this.values[i2] = value;
    }

    public int size() {
        if (this.garbage) {
            gc();
        }
        return this.count;
    }

    public long keyAt(int index) {
        if (this.garbage) {
            gc();
        }
        return this.keys[index];
    }

    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }
        return (E) this.values[index];
    }

    public int indexOfKey(long key) {
        if (this.garbage) {
            gc();
        }
        // gc has removed every DELETED slot, so a match is a live entry; an absent key gives a
        // negative result.
        return ArrayUtils.binarySearch(this.keys, this.count, key);
    }

    /**
     * Values are nulled so they can be collected; keys and capacity stay, hidden by count 0.
     */
    public void clear() {
        int n = this.count;
        Object[] valueArray = this.values;
        for (int i = 0; i < n; i++) {
            valueArray[i] = null;
        }
        this.count = 0;
        this.garbage = false;
    }

    public void append(long key, E value) {
        // Keys above the last one skip the search: with keys [3,8], append(10) writes slot 2,
        // while append(5) goes through put.
        if (this.count != 0 && key <= this.keys[this.count - 1]) {
            put(key, value);
            return;
        }
        if (this.garbage && this.count >= this.keys.length) {
            gc();
        }
        int pos = this.count;
        if (pos >= this.keys.length) {
            int n = ArrayUtils.alignedLongSize(pos + 1);
            long[] nkeys = new long[n];
            E[] nvalues = (E[]) new Object[n];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        this.keys[pos] = key;
        this.values[pos] = value;
        this.count = pos + 1;
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop reads dense indexes.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            E value = valueAt(i);
            // A map holding itself prints a marker instead of recursing.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
