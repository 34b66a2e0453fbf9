// Stand-in for the maker's SDK (not served here): one WebView showing the privacy policy page
// that the application names; no policy text is written here.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class PrivacyActivity extends AppCompatActivity {

    private static final String EXTRA_PAGE = "net.fenvaro.android.xmlparser.PrivacyActivity.PAGE";

    /**
     * Opens the policy page; a null page means the one the application names in c().
     */
    public static void start(Activity activity, String page, boolean newTask) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        if (page == null) {
            page = ((AbstractApplication) getApplication()).c();
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/" + page);
    }
}
