/*
 * Builds the privacy-policy screen in code: a TextView with 32 px padding and 16 sp text showing
 * R.string.privacy_text, placed inside a ScrollView so text longer than the screen can scroll.
 */
package telratra.crete.microphoneblockmicsecureguard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the app's privacy policy. Opened from Home's menu; back returns to Home.
 */
public class TELRATRA_MIC_BLOCK_PrivacyPolicy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextSize(16);
        text.setText(R.string.privacy_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
