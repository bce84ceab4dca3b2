/*
 * Shows the a_gully_matches_view layout; it reads no extras and sets no listeners.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class GullyMatchesView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.a_gully_matches_view);
    }
}
