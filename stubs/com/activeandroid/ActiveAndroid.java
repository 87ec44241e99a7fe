// Stand-in for ActiveAndroid's entry point (the ORM library is not served): opens and closes the
// SQLite database the models are stored in.
package com.activeandroid;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Configuration configuration) {
        Cache.initialize(configuration);
    }

    public static void dispose() {
        Cache.dispose();
    }
}
