/*
 * Holds one static Runnable: setInitInjector replaces it, and the package-private inject runs it,
 * doing nothing while none is set.
 */
package com.luck.picture.lib;

public final class PictureActivityInitInjector {

    private static Runnable activityInitInjector;

    public static void setInitInjector(Runnable injector) {
        activityInitInjector = injector;
    }

    static void inject() {
        if (activityInitInjector != null) {
            activityInitInjector.run();
        }
    }

}
