/*
 * Shows the a_gully_scorer_popup_extras layout as its own screen; no views, listeners or results
 * are wired up here.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class GullyScorerPopUpExtras extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_scorer_popup_extras);
    }

}
