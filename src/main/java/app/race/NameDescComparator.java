/*
 * Orders Triangle objects by their body name in descending order, comparing the second argument
 * against the first.
 */
package app.race;

import java.util.Comparator;

import app.font2.Triangle;

public final class NameDescComparator implements Comparator {
    @Override
    public final int compare(final Object o, final Object o2) {
        return ((Triangle)o2).body.name.compareTo(((Triangle)o).body.name);
    }
}
