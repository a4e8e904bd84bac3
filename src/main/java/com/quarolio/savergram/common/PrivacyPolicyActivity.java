/*
 * Shows the privacy policy string in the activity_text layout that LicensesActivity also uses.
 */
package com.quarolio.savergram.common;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolio.savergram.R;

/**
 * Shows the app's privacy policy.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a TextView with id text; otherwise findViewById returns null and
        // the next line throws.
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.privacy_policy_text);
    }
}
