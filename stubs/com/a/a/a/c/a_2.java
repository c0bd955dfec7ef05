package com.a.a.a.c;

/**
 * Stand-in for the game-services obfuscated Games client (a sign-in service is not rebuilt): never connects.
 * a() = connect, b() = is connected, c() = disconnect.
 */
public class a_2 {
    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }

    /** Unregisters a listener: the owner and the listener's registration. */
    public void a(Object owner, Object registration) {
    }
}
