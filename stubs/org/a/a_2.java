// Stand-in for a start-up kit that AppDelegate initialises as org.a.a_2.a(Context) under this
// scrambled name (no registry serves it); it keeps the application context it was given.
package org.a;

import android.content.Context;

public class a_2 {
    private static Context context;

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
