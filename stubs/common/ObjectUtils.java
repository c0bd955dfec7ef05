package common;

/** Stand-in for a library's object helper used by the stray api/ApiKey. */
public final class ObjectUtils {
    /** Null-tolerant equality. */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
