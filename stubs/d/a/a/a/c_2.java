// Stand-in for the start-up kit's entry point that AppSplashActivity calls under this scrambled
// name (no registry serves it): c_2.a(Context, kits...) keeps the context and the kits started.
package d.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c_2 {
    private static Context context;
    private static final List<Object> kits = new ArrayList<>();

    public static synchronized void a(Context ctx, Object... startKits) {
        context = ctx.getApplicationContext();
        kits.addAll(Arrays.asList(startKits));
    }
}
