package androidx.activity.result;

/**
 * Two small helpers the decompiled code calls by this name.
 */
public final class a_2 {

    /** (p - q) * r + s: one term of a cross product added to the rest. */
    public static float a(float p, float q, float r, float s) {
        return (p - q) * r + s;
    }

    /** The two strings joined. */
    public static String c(String first, String second) {
        return first + second;
    }
}
