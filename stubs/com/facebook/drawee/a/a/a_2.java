/*
 * Stand-in for the renamed build of an image library (no registry serves it): its entry point,
 * whose b() gives a new controller builder. Written from the app's calls only.
 */
package com.facebook.drawee.a.a;

public final class a_2 {
    public static final a_2 a = new a_2();

    public c_2 b() {
        return new c_2();
    }
}
