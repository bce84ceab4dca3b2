/*
 * Shows the series-creation layout and, on a first start, places GullySeriesCreateFragment in its
 * container view.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts GullySeriesCreateFragment, which does the series creation itself.
 */
public class GullySeriesCreateFragmentContainer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_series_create_container);
        // Only on a fresh start: after a recreation the fragment manager restores the fragment it
        // already holds, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, GullySeriesCreateFragment.newInstance())
                    .commit();
        }
    }
}
