// Stand-in for the maker's SDK (not served here): the maker's gift screen, left empty.
package net.fenvaro.android.xmlparser.gift;

import androidx.appcompat.app.AppCompatActivity;

public class GiftWithGameActivity extends AppCompatActivity {
}
