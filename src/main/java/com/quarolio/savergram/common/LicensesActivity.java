/*
 * Displays the licences text from a string resource in the single-TextView activity_text layout,
 * which PrivacyPolicyActivity fills with its own string.
 */
package com.quarolio.savergram.common;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolio.savergram.R;

/**
 * Lists the licences of the libraries the app uses.
 */
public class LicensesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.licenses_text);
    }
}
