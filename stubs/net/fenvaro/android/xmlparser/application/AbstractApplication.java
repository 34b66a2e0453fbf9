// Stand-in for the maker's SDK (not served here): the base Application whose settings the app
// supplies; it keeps the running instance.
package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import com.google.ads.consent.DebugGeography;

public abstract class AbstractApplication extends Application {

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public abstract DebugGeography a();

    /**
     * True for a debug build.
     */
    public abstract boolean b();

    /**
     * The privacy policy page.
     */
    public abstract String c();

    public abstract String[] d();

    public abstract int f();

    public abstract String g();

    public boolean isDebugMode() {
        return b();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
