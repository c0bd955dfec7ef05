package com.a.a.a.b;

/**
 * Stand-in for the game-services client's obfuscated connection-callbacks interface (no service
 * behind it). a() = onDisconnected.
 */
public interface b {
    void a();
}
