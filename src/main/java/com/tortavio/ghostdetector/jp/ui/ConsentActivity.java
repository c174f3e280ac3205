package com.tortavio.ghostdetector.jp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tortavio.ghostdetector.jp.R;

/**
 * The launcher. It asks once whether ads may be personalised, stores the answer and starts
 * MainActivity with it as the extra npa (true = not personalised). The extra resetConsent asks
 * again.
 */
public class ConsentActivity extends AppCompatActivity {

    private static final String KEY_NPA = "npa";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent);

        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref.contains(KEY_NPA) && !getIntent().getBooleanExtra("resetConsent", false)) {
            startMain(pref.getBoolean(KEY_NPA, false));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.consent_dialog_title));
        builder.setMessage(getString(R.string.consent_dialog_message));
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", (dialog, which) -> saveAndStart(false));
        builder.setNegativeButton("No", (dialog, which) -> saveAndStart(true));
        builder.show();
    }

    private void saveAndStart(boolean npa) {
        getPreferences(Context.MODE_PRIVATE).edit().putBoolean(KEY_NPA, npa).apply();
        startMain(npa);
    }

    private void startMain(boolean npa) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("npa", npa);
        // A main screen started before a reset gives way to one with the new answer.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
