/*
 * Maps int keys to objects in two parallel arrays kept sorted by key, with size counting the used
 * slots. put appends directly when the key is above the last one and otherwise hands off to
 * insert. insert binary-searches, then either overwrites, reuses a DELETED slot, or shifts later
 * entries up. get treats DELETED slots as absent, and keyAt and valueAt read by position.
 */
package app.sparse;

import util.ArrayHelpers;

public final class IntObjectMap<E> implements Cloneable {
    /**
     * A slot holding this marker reads as missing in get and can be refilled by insert.
     */
    public static final Object DELETED = new Object();
    public int size;
    public int[] keys;
    public Object[] values;

    public IntObjectMap() {
        int initialSize = ArrayHelpers.idealSize(10);
        this.keys = new int[initialSize];
        this.values = new Object[initialSize];
    }

    public final void put(int key, E value) {
        // Keys at or below the last one need a search to stay in order. With keys {3,7}, put(5)
        // goes to insert and put(9) appends.
        if (this.size != 0 && key <= this.keys[this.size - 1]) {
            this.insert(key, value);
            return;
        }

        // When the arrays are full, grow them to ArrayHelpers.idealSize(size + 1) and copy the old
        // entries across.
        if (this.size >= this.keys.length) {
            int n = ArrayHelpers.idealSize(this.size + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

            this.keys = nkeys;
            this.values = nvalues;
        }

        this.keys[this.size] = key;
        this.values[this.size] = value;
        this.size++;
    }

    @Override
    public final IntObjectMap<E> clone() {
        try {
            IntObjectMap<E> clone = (IntObjectMap<E>) super.clone();
            // The arrays are copied so the two maps never write into shared arrays. The stored
            // values themselves stay shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // Won't happen
            throw new AssertionError(e);
        }
    }

    public final E get(int key, E valueIfKeyNotFound) {
        int i = ArrayHelpers.binarySearch(this.keys, this.size, key);

        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            @SuppressWarnings("unchecked") E value = (E) this.values[i];
            return value;
        }
    }

    public final int keyAt(int index) {
        return this.keys[index];
    }

    public final void insert(int key, E value) {
        int i = ArrayHelpers.binarySearch(this.keys, this.size, key);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            // ~i recovers the insertion point. With keys {3,7}, key 5 gives -2, and ~(-2) = 1.
            i = ~i;

            // Reusing a DELETED slot at the insertion point keeps the keys sorted without
            // shifting, and size does not change.
            if (i < this.size && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            if (this.size >= this.keys.length) {
                int n = ArrayHelpers.idealSize(this.size + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Entries from i upward move one place to open the slot. Nothing moves when i equals
            // size.
            if (this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size++;
        }
    }

    public final int size() {
        return this.size;
    }

    public final E valueAt(int index) {
        @SuppressWarnings("unchecked") E value = (E) this.values[index];
        return value;
    }

    @Override
    public final String toString() {
        if (this.size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');


        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            int key = this.keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = this.valueAt(i);
            // A map that holds itself prints a placeholder instead of recursing.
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
