// Stand-in for the crash-report kit that AppSplashActivity hands to d.a.a.a.c_2 under this
// scrambled name (no registry serves it); here it reports nothing anywhere.
package com.b.a;

public class a_2 {
}
