/*
 * Stand-in for com.belrazo.binder.ui.app.ApplicationDelegate of the Belrazo chat SDK (no
 * registry here serves the SDK): the SDK's handle on the app. MXAccountManager.createInstance
 * gives it the app's context; the app asks it for the package name, the SDK's meet manager for
 * the context, strings and the domain meet URLs are made with.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;

public class ApplicationDelegate {

    /**
     * The domain meet URLs are made with. The SDK's server is not rebuilt; the reserved
     * ".invalid" name makes sure no such host is ever reached.
     */
    public static final String DOMAIN_URL = "https://meet.belrazo.invalid";

    private static final ApplicationDelegate INSTANCE = new ApplicationDelegate();
    private static Context context;

    protected ApplicationDelegate() {
    }

    public static ApplicationDelegate getInstance() {
        return INSTANCE;
    }

    /** Called by MXAccountManager.createInstance with the app's context. */
    public static void setContext(Context appContext) {
        context = appContext == null ? null
                : (appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext);
    }

    /** The app's context, or null before MXAccountManager.createInstance. */
    public static Context getContext() {
        return context;
    }

    /** The app's package name, or null before MXAccountManager.createInstance. */
    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }

    public static String getString(int resId, Object... formatArgs) {
        if (context == null) {
            return null;
        }
        return formatArgs == null || formatArgs.length == 0
                ? context.getString(resId) : context.getString(resId, formatArgs);
    }

    public String getDomainUrl() {
        return DOMAIN_URL;
    }
}
