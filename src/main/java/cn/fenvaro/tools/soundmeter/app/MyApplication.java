/*
 * Application subclass that returns fixed values to the AbstractApplication hooks and installs
 * MultiDex as the base context is attached. During onCreate it stores itself in a static field, so
 * code that holds no Context can reach it.
 */
package cn.fenvaro.tools.soundmeter.app;

import androidx.multidex.MultiDex;

import android.content.Context;

import com.google.ads.consent.DebugGeography;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class MyApplication extends AbstractApplication {

    /**
     * Stays null until onCreate runs; CacheFileUtils reads it once at class load and uses a fixed
     * path if it is still null.
     */
    public static Context appContext;

    @Override
    public DebugGeography a(){
        return null;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public String c() {
        return "SoundMeter1.html";
    }

    @Override
    public String[] d() {
        return new String[0];
    }

    @Override
    public int f() {
        return 1;
    }

    @Override
    public String g() {
        return "";
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is already attached when MultiDex.install receives it.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
