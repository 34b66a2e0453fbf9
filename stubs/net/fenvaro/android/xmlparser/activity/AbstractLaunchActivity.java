// Stand-in for the maker's SDK (not served here): the launch screen. It asks for the
// permissions the app names, then opens the app's first screen and finishes.
package net.fenvaro.android.xmlparser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLaunchActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 100;

    /**
     * Set by the subclass in d().
     */
    protected int k;

    /**
     * The activity opened after the launch screen.
     */
    protected abstract Class a();

    /**
     * The permissions asked for when g() is true.
     */
    protected abstract String[] c();

    /**
     * Called first in onCreate.
     */
    protected abstract void d();

    /**
     * Whether to ask for the permissions of c().
     */
    protected abstract boolean g();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d();
        List<String> missing = new ArrayList<>();
        if (g()) {
            for (String permission : c()) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            openNext();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            openNext();
        }
    }

    private void openNext() {
        startActivity(new Intent(this, a()));
        finish();
    }
}
