/*
 * Fills in the hooks of AbstractLaunchActivity with fixed answers: MainActivity as the class, a
 * list of three permissions, 5 assigned to an inherited field, and true.
 */
package cn.fenvaro.tools.soundmeter.app;

import android.Manifest;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

public class LaunchActivity extends AbstractLaunchActivity {
    /**
     * c() hands out this same array on every call, so a change made by a caller persists.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    protected Class a() {
        return MainActivity.class;
    }

    @Override
    protected String[] c() {
        return permissions;
    }

    @Override
    protected void d() {
        k = 5;
    }

    @Override
    protected boolean g() {
        return true;
    }
}
