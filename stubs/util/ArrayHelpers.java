package util;

import java.util.Arrays;

/** Stand-in for a library's array helpers, for the stray app/sparse/IntObjectMap. */
public final class ArrayHelpers {
    /** An int-array length of at least need that fills a 2^i - 12 byte block. */
    public static int idealSize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need * 4 <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return need;
    }

    /** Searches keys[0..size): the index of key, or ~(insertion point) when absent. */
    public static int binarySearch(int[] keys, int size, int key) {
        return Arrays.binarySearch(keys, 0, size, key);
    }
}
