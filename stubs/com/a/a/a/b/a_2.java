package com.a.a.a.b;

/**
 * Stand-in for the game-services client's obfuscated ConnectionResult (no service behind it).
 * a() = the error code.
 */
public class a_2 {
    public int errorCode;

    public int a() {
        return errorCode;
    }
}
