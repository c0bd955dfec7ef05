/*
 * Keeps Triangle objects in lists keyed by string and matches strings against a set of prefixes.
 * addTriangle creates a key's list on first use. clear nulls every stored triangle's arrays before
 * emptying the map, so those triangles can no longer run their queries.
 */
package app.font2;

import java.util.ArrayList;
import java.util.HashMap;

public final class TriangleGroup {
    public boolean solid = false;
    public boolean locked = false;
    public boolean dirty = false;
    /**
     * Maps each key to its triangles; a triangle added twice under one key appears twice.
     */
    public HashMap<String, ArrayList<Triangle>> buckets = new HashMap<String, ArrayList<Triangle>>();
    public String[] prefixes;

    public final void clear() {
        for (String key : this.buckets.keySet()) {
            for (Triangle triangle : this.buckets.get(key)) {
                triangle.vertices = null;
                triangle.cross0 = null;
                triangle.cross1 = null;
                triangle.cross2 = null;
                triangle.normals = null;
                triangle.rawNormals = null;
                triangle.minBounds = null;
                triangle.maxBounds = null;
            }
        }
        this.buckets.clear();
    }
    public TriangleGroup(String prefix, boolean solid) {
        this.prefixes = new String[]{prefix};
        this.solid = solid;
    }
    public TriangleGroup(String[] prefixes, boolean solid) {
        this.prefixes = prefixes;
        this.solid = solid;
    }

    public final void addTriangle(String key, Triangle triangle) {
        ArrayList<Triangle> list = this.buckets.get(key);
        if (list == null) {
            list = new ArrayList<Triangle>();
            this.buckets.put(key, list);
        }
        list.add(triangle);
    }

    /**
     * Checks prefixes in array order and returns the first match, so with {"ab", "abc"} the string
     * "abcd" yields "ab"; returns null when nothing matches.
     */
    public final String findPrefix(String str) {
        for (int i = 0; i < this.prefixes.length; i++) {
            if (str.startsWith(this.prefixes[i]))
                return this.prefixes[i];
        }
        return null;
    }

    /**
     * Same search as findPrefix, but returns the matching prefix's position, or -1 when nothing
     * matches.
     */
    public final int indexOfPrefix(String str) {
        for (int i = 0; i < this.prefixes.length; i++) {
            if (str.startsWith(this.prefixes[i]))
                return i;
        }
        return -1;
    }

    public final HashMap<String, ArrayList<Triangle>> getGroups() { return this.buckets; }
    public final boolean isSolid() { return this.solid; }
    public final void markDirty() { this.dirty = true; }
}
