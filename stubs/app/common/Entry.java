package app.common;

/** Stand-in for a library type held by the stray app/signin/callbacks/SharedHolder; no member is used. */
public class Entry {
}
