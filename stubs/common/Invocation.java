package common;

/** Stand-in for a library type held by the stray api/EventCounter; no member is used. */
public class Invocation {
}
