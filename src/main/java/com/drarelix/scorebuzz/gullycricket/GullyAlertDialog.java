/*
 * Activity that only shows the a_gully_alert_dialog layout and has no logic of its own.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class GullyAlertDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_alert_dialog);
    }
}
