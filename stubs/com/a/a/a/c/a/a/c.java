package com.a.a.a.c.a.a;

/**
 * Stand-in for the game-services client's obfuscated registered listener (no service behind it).
 * a() = the registration handed back to the games client on unregister.
 */
public interface c {
    Object a();
}
