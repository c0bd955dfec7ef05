package com.a.a.a.c.a.a;

/** Stand-in for one of the game-services client's obfuscated listener interfaces (no service behind it). */
public interface e {
}
