package com.a.a.a.a;

/**
 * Stand-in for the game-services obfuscated real-time multiplayer client (a sign-in service is not rebuilt): never connects.
 * a() = connect, b() = is connected, c() = disconnect.
 */
public class a {
    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
